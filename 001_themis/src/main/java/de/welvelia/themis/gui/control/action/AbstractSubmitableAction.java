/*
 * Base for actions tied to one submitable component. Each constructor stores the component and
 * then registers the action as its listener. Subclasses thus receive stateChanged callbacks and
 * can act on the same stored component in actionPerformed.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * <p>
 * 
 * Abstract Action with an attribute for a submitable component.
 * </p>
 * 
 */

public abstract class AbstractSubmitableAction extends AbstractExtendedAction
        implements ISubmitableListener {

    private static final long serialVersionUID = -8140074721927340527L;

    /**
     * Set once per instance and never reassigned; subclasses use it both to react to state changes
     * and to act when triggered.
     */
    protected final ISubmitable iSubmitable;

    public AbstractSubmitableAction(ISubmitable iSubmitable) {
        this.iSubmitable = iSubmitable;
        init();
    }

    public AbstractSubmitableAction(ISubmitable iSubmitable, String string) {
        super(string);
        this.iSubmitable = iSubmitable;
        init();
    }

    public AbstractSubmitableAction(ISubmitable iSubmitable, String string,
            Icon icon) {
        super(string, icon);
        this.iSubmitable = iSubmitable;
        init();
    }

    @Override
    public abstract void actionPerformed(ActionEvent e);

    /**
     * Must run after the field is assigned, because it dereferences it; a null component fails
     * here with a NullPointerException.
     */
    private void init() {
        iSubmitable.addSubmitableListener(this);
    }

}
