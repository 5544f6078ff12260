package de.welvelia.themis.gui.interfaces;

/**
 * A model whose changes can be submitted or cancelled.
 */
public interface ISubmitable {

	void addSubmitableListener(ISubmitableListener l);

	void removeSubmitableListener(ISubmitableListener l);

	void cancel();

	void submit();

	boolean isCancelable();

	boolean isModified();

	boolean isSubmitable();
}
