/*
 * Titled border using one shared bold 12-point Dialog font; passing no border lets TitledBorder
 * fall back to the look and feel's default outline.
 */
package de.welvelia.themis.gui.widget.panel;

import java.awt.Font;

import javax.swing.border.TitledBorder;

public class StandardTitledBorder extends TitledBorder {

    private static final long serialVersionUID = -1620701280467604211L;
    private static Font standardTitleFont = new Font("Dialog", Font.BOLD, 12);

    public StandardTitledBorder(final String title) {
        super(null, title, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, standardTitleFont);
    }

}
