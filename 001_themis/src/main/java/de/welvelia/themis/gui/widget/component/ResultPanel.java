/*
 * Shows the application's current timetable as an editable grid in a scroll pane, with numbered
 * row labels and a corner piece. The panel registers with the shared application model and
 * rebuilds its contents when the table no longer shows the current timetable. With no current
 * timetable or project, it hides the table and installs an empty model. One table instance lasts
 * for the panel's lifetime and gets a new model on each rebuild, so getTable and getTimetable
 * return the same object.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.interfaces.ITimetablePanel;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.widget.table.timetable.RowHeaderRender;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor;
import de.welvelia.themis.gui.widget.table.timetable.UpperLeftCorner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class ResultPanel extends JPanel implements
        IApplicationModelChangeListener, ITimetablePanel {

    private static final long serialVersionUID = 4489238213487635018L;
    /**
     * Starts with a model built from two nulls; initialize replaces it on each rebuild.
     */
    private final TimetableTable table = new TimetableTable(
            new TimetableTableModel(null, null));

    public ResultPanel() {
        super(new BorderLayout());
        Themis.getInstance().getApplicationModel().addListener(this);
        setFocusable(true);
        initialize();
    }

    @Override
    public void applicationModelChanged(
            final ApplicationModel applicationModel) {
        // Rebuilds only when the object returned by the table model's getModel differs by identity
        // from the current timetable, so model changes that keep the same timetable leave the view
        // as it is.
        if (table == null
                || table.getModel().getModel() != Themis.getInstance()
                        .getApplicationModel().getCurrentTimetable()) {
            initialize();
        }
    }

    public TimetableTable getTable() {
        return table;
    }

    @Override
    public TimetableTable getTimetable() {
        return table;
    }

    private void initialize() {
        // Clears the previous scroll pane first, because each rebuild creates a fresh scroll pane,
        // row header and listeners around the same table.
        removeAll();
        if (Themis.getInstance().getApplicationModel().getCurrentTimetable() != null
                && Themis.getInstance().getApplicationModel()
                        .getCurrentProject() != null) {
            table.setModel(new TimetableTableModel(Themis.getInstance()
                    .getApplicationModel().getCurrentTimetable(), Themis
                    .getInstance().getApplicationModel().getCurrentProject()));
            table.setVisible(true);
            table.setBorder(BorderFactory.createEmptyBorder());
            table.setGridColor(Color.BLACK);

            final JScrollPane scroll = new JScrollPane(table);
            scroll.setViewportBorder(BorderFactory.createEmptyBorder());
            scroll.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(final ComponentEvent e) {
                    // Fits the table to the viewport: the height is the scroll pane's height minus
                    // 4 and minus the column header, e.g. 600 - 4 - 20 = 576.
                    table.setPreferredSize(new Dimension(e.getComponent()
                            .getWidth(), e.getComponent().getSize().height - 4
                            - scroll.getColumnHeader().getHeight()));
                    table.revalidate();
                }
            });

            ListModel lm = new AbstractListModel() {
                private static final long serialVersionUID = 6899339531321645721L;

                @Override
                public Object getElementAt(final int index) {
                    // Row labels count from 1, so row 0 shows 1; the size follows the table's row
                    // count.
                    return index + 1;
                }

                @Override
                public int getSize() {
                    return table.getRowCount();
                }
            };

            final JList rowHeader = new JList(lm);
            rowHeader.setCellRenderer(new RowHeaderRender());
            rowHeader.setFixedCellWidth(60);

            table.addPropertyChangeListener("rowHeight",
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(final PropertyChangeEvent evt) {
                            // Setting the height the list already has fires no change, and the
                            // list would not lay out again, so it is set to 1 first and the row
                            // labels then take the table's new row height.
                            if (rowHeader.getFixedCellHeight() == ((Integer) evt
                                    .getNewValue()).intValue()) {
                                rowHeader.setFixedCellHeight(1);
                            }
                            rowHeader.setFixedCellHeight((Integer) evt
                                    .getNewValue());
                        }
                    });

            scroll.setRowHeaderView(rowHeader);

            add(scroll);
            table.setDefaultEditor(TimetableTableModel.TimeslotInfo.class,
                    new TimetableTableCellEditor(TimetableTableCellEditor.RESULT));

            scroll.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                    new UpperLeftCorner());

        } else {
            // Without a timetable or project, the scroll pane stays removed and the table gets an
            // empty model again.
            table.setVisible(false);
            table.setModel(new TimetableTableModel(null, null));
            repaint();
        }
    }

}
