package de.welvelia.themis.gui.control.action;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * <p>
 * implements an Action with an properties:
 * <ul>
 * <li>title</li>
 * <li>tooltip</li>
 * <li>icon-Swingkey</li>
 * </ul>
 * </p>
 */

public abstract class AbstractExtendedAction extends AbstractAction {
    private static final long serialVersionUID = 467518494568933550L;

    /**
     * initializes this action
     */
    public AbstractExtendedAction() {
        // do nothing, user must implement initialization
    }

    /**
     * Sets only the name; the tooltip stays unset until setTooltip is called.
     */
    public AbstractExtendedAction(String name) {
        super(name);
    }

    public AbstractExtendedAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * The tooltip is stored under SHORT_DESCRIPTION, the key Swing buttons read for their tooltip
     * text.
     */
    public AbstractExtendedAction(String name, String tooltip) {
        super(name);
        setTooltip(tooltip);
    }

    public AbstractExtendedAction(String name, String tooltip, Icon icon) {
        super(name, icon);
        setTooltip(tooltip);
    }

    /**
     * Returns null when no tooltip was ever set.
     */
    public String getTooltip() {
        return (String)getValue(Action.SHORT_DESCRIPTION);
    }

    public void setTooltip(String tooltip) {
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

}
