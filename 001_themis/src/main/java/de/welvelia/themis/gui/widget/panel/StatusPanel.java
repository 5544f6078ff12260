/*
 * Status bar with an image on the left and a combo box pushed to the right by glue. The box lists
 * the current project's timetables sorted by number and shown as "number: name", and choosing an
 * entry is handled by ChangeTimetableListener. It is refilled whenever the application model
 * changes, and also when the current timetable reports a data change, in which case the refresh is
 * queued on the event dispatch thread. refreshBoxModel registers the panel on the timetable it
 * selects, so those reports arrive.
 */
package de.welvelia.themis.gui.widget.panel;

import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.listener.ChangeTimetableListener;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ImagePanel;
import de.welvelia.themis.gui.widget.component.DefaultCombobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class StatusPanel extends JPanel implements
        IApplicationModelChangeListener, IDatamanagementChangeListener {

    private static final long serialVersionUID = 1893581193063281141L;
    final JComboBox timetableSelector;

    public StatusPanel() {
        setLayout(new BorderLayout());
        add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        Box contentPanel = new Box(BoxLayout.X_AXIS);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        Image image = IconLoader.createImage("fachbereich.png");

        image.flush();

        JPanel imagePanel = new ImagePanel(image);
        contentPanel.add(imagePanel);
        contentPanel.add(Box.createHorizontalGlue());

        timetableSelector = new DefaultCombobox();
        timetableSelector.setRenderer(new ListCellRenderer() {
            // Holds the combo box's original renderer, read in the initializer before setRenderer
            // replaces it, so the wrapper delegates to it instead of to itself.
            ListCellRenderer r;
            {
                this.r = timetableSelector.getRenderer();
            }

            @Override
            public Component getListCellRendererComponent(final JList list,
                    final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                // Timetables are turned into a "number: name" string, e.g. "3: Winter", before the
                // original renderer draws them; other values pass through unchanged.
                if (value instanceof ITimetable) {
                    final ITimetable t = (ITimetable) value;
                    final String s = new StringBuilder().append(t.getNumber())
                            .append(": ").append(t.getName()).toString();
                    return r.getListCellRendererComponent(list, s, index,
                            isSelected, cellHasFocus);
                }
                return r.getListCellRendererComponent(list, value, index,
                        isSelected, cellHasFocus);
            }
        });
        timetableSelector.addActionListener(new ChangeTimetableListener());
        timetableSelector.setPreferredSize(new Dimension(200,
                timetableSelector.getPreferredSize().height));
        // Fixing the maximum to the preferred size keeps the horizontal box from stretching the
        // combo box beyond 200 pixels.
        timetableSelector.setMaximumSize(timetableSelector.getPreferredSize());
        Themis.getInstance().getApplicationModel().addListener(this);

        contentPanel.add(new JLabel(Messages.getString("StatusPanel.TimeTable")));
        contentPanel.add(timetableSelector);

        add(contentPanel);
    }

    @Override
    public void applicationModelChanged(final ApplicationModel applicationModel) {
        // The selector stays visible but can be used only while a timetable is current.
        timetableSelector.setEnabled(applicationModel.getCurrentTimetable() != null);
        refreshBoxModel(applicationModel);
    }

    @Override
    public void datamanagemetChanged(final IDatamanagementObject object) {

        // Defers the refresh onto the event dispatch thread, where Swing models are meant to be
        // changed.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                refreshBoxModel(Themis.getInstance().getApplicationModel());
            }
        });
    }

    private void refreshBoxModel(final ApplicationModel applicationModel) {
        final IProject project = applicationModel.getCurrentProject();
        // Without a project, the box is emptied and no listener is registered.
        if (project == null) {
            timetableSelector
                    .setModel(new DefaultComboBoxModel<ITimetable>());
            return;
        }
        ITimetable timetable = applicationModel.getCurrentTimetable();
        ITimetable[] array = (project.getTimetables()
                .toArray(new ITimetable[] {}));
        // Orders by timetable number ascending, e.g. 3, 1, 2 becomes 1, 2, 3; comparing boxed
        // values avoids the overflow a subtraction could hit.
        Arrays.sort(array, new Comparator<ITimetable>() {
            @Override
            public int compare(final ITimetable o1, final ITimetable o2) {
                return Integer.valueOf(o1.getNumber()).compareTo(
                        Integer.valueOf(o2.getNumber()));
            }
        });
        timetableSelector.setModel(new DefaultComboBoxModel<ITimetable>(array));
        // A null timetable leaves no entry selected.
        timetableSelector.setSelectedItem(timetable);
        if (timetable != null) {
            // Registers for changes on the current timetable, so datamanagemetChanged can refresh
            // the list.
            timetable.addChangeListener(this);
        }
    }

}
