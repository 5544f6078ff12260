/*
 * Renders each row-header entry as its value's text centred in a fresh panel, wrapped in an outer
 * panel whose empty bottom and right border lets its black background show as 1-pixel grid lines.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class RowHeaderRender implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel panel2 = new JPanel(new BorderLayout());

        // value must not be null, since its toString supplies the text; selection and focus do not
        // change the look.
        final JLabel lable = new JLabel(value.toString());
        lable.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(lable);
        panel2.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 1));
        panel2.add(panel);
        panel2.setBackground(Color.BLACK);

        return panel2;
    }
}
