/*
 * Number spinner with a fixed preferred size that listens for focus on its editor's first child.
 * When that child gains focus, it fires change events from both the spinner and its model. The
 * model's protected fireStateChanged is reached by reflection through the superclass of the
 * model's class, and any reflection failure is printed and ignored.
 */
package de.welvelia.themis.gui.widget.component;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

public class NumberSpinner extends JSpinner implements FocusListener {

	private static final long serialVersionUID = -4470629295418836534L;

	public NumberSpinner() {
		super(new SpinnerNumberModel());
		init();
	}

	public NumberSpinner(SpinnerNumberModel spinnerModel) {
		super(spinnerModel);
		init();
	}

	public void focusGained(FocusEvent e) {
		fireStateChanged();
		try {
			Method fireStateChanged = getModel().getClass().getSuperclass()
					.getDeclaredMethod("fireStateChanged", null); //$NON-NLS-1$

			fireStateChanged.setAccessible(true);
			fireStateChanged.invoke((AbstractSpinnerModel) getModel(), null);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		}

	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Hooks each editor installed through this method, while init hooks the editor that is present
	 * once the super constructor returns.
	 */
	@Override
	public void setEditor(JComponent editor) {
		super.setEditor(editor);
		editor.getComponent(0).addFocusListener(this);
	}

	@Override
	public void setModel(SpinnerModel model) {
		// The current editor must be a NumberEditor. Its pending text is committed to the old
		// model before the swap, and text that cannot be parsed is dropped silently.
		NumberEditor ed = (NumberEditor) getEditor();
		try {
			ed.commitEdit();
		} catch (ParseException e) {
		}
		super.setModel(model);
	}

	private void init() {
		setPreferredSize(new Dimension(100, 24));
		NumberEditor ed = (NumberEditor) getEditor();
		ed.getComponent(0).addFocusListener(this);
	}
}
