/*
 * Turns an activity's desired and forbidden presets into one locked preset, as the action of a
 * popup menu item. When triggered, it deletes every desired and forbidden preset belonging to the
 * stored activity across all its timeslots. Then it creates a locked preset for the stored
 * timeslot and activity. A confirmation dialog guards the deletion whenever the activity does not
 * have exactly one such preset.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.widget.component.ConfirmDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class TimetableElementPanelToLockedPresetActionListener implements
        ActionListener {
    /**
     * Activity and timeslot are fixed when the listener is built; c only serves as parent of the
     * confirmation dialog.
     */
    private final IActivity a;
    private final Component c;
    private final ITimeslot t;

    public TimetableElementPanelToLockedPresetActionListener(IActivity a, ITimeslot t, Component c) {
        this.a = a;
        this.c = c;
        this.t = t;
    }

    /**
     * Because of short-circuit evaluation the dialog is shown only when neither single-preset case
     * matches, including when the activity has no presets at all. Two desired and no forbidden
     * presets ask first. Anything but OK leaves every preset unchanged and creates nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only ask for confirmation if more than a single preset would be removed
        if ((this.a.getTimeslotsDesired().size() == 0 && this.a
                .getTimeslotsForbidden().size() == 1)
                || (this.a.getTimeslotsDesired().size() == 1 && this.a
                        .getTimeslotsForbidden().size() == 0)
                || ConfirmDialog
                        .showRememberedConfirmDialog(
                                Messages.getString("TimetableElementPanelToLockedPresetActionListener.DeleteAllPreset"), this.c, //$NON-NLS-1$
                                Messages.getString("TimetableElementPanelToLockedPresetActionListener.AllWillBeDelteted"), //$NON-NLS-1$
                                Messages.getString("TimetableElementPanelToLockedPresetActionListener.DeletePresetTitle"), JOptionPane.OK_CANCEL_OPTION)//$NON-NLS-1$
                        == JOptionPane.OK_OPTION) {
            // Each timeslot may hold presets of several activities, so only presets whose activity
            // equals this one are deleted.
            for (ITimeslot ti : this.a.getTimeslotsDesired()) {
                for (ITimeslotDesiredPreset tdp : ti
                        .getTimeslotDesiredPresets()) {
                    if (tdp.getActivity().equals(this.a)) {
                        tdp.delete();
                    }
                }
            }
            for (ITimeslot ti : this.a.getTimeslotsForbidden()) {
                for (ITimeslotForbiddenPreset tfp : ti
                        .getTimeslotsForbiddenPresets()) {
                    if (tfp.getActivity().equals(this.a)) {
                        tfp.delete();
                    }
                }
            }
            // The locked preset is created only after all desired and forbidden presets of the
            // activity are removed.
            Themis.getInstance().getDatabase().createTimeslotLockedPreset(this.t, this.a);
        }

    }
}
