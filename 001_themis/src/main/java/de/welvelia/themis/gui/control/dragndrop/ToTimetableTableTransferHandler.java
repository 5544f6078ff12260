package de.welvelia.themis.gui.control.dragndrop;

import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.interfaces.ITableOverlayDrawer;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.widgets.table.TimetableTableModel;
import de.welvelia.themis.gui.util.RepairTransferHandler;
import de.welvelia.themis.gui.widget.table.timetable.GreenOverlay;
import de.welvelia.themis.gui.widget.table.timetable.RedOverlay;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTableCellEditor;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Handler for drops onto a timeslot of a timetable table: in the post-processing table an
 * appointment is moved or an activity gets an appointment, in the preplanning table a preset is
 * moved or an activity gets a desired preset. At drag start the post-processing table shows for
 * each timeslot whether the dragged appointment or activity may go there.
 */
public class ToTimetableTableTransferHandler extends RepairTransferHandler {

    private static final long serialVersionUID = -6163414716429834946L;

    /**
     * The table whose overlay was laid at drag start; cleared when the drag ends.
     */
    protected static TimetableTable timetableTable;

    /**
     * The check made at drag start; the drop takes the room from it.
     */
    private static IManualTimetableTimeslotEditingFunctionResult timeslotSwitch;

    /**
     * The timeslot whose placement the feasibility model shows during the drag.
     */
    private static ITimeslot shownTimeslot;

    protected final DataFlavor dataFlavor;

    public ToTimetableTableTransferHandler(DataFlavor dataFlavor) {
        this.dataFlavor = dataFlavor;
    }

    /**
     * While the drag is over a timeslot of the prepared table, the feasibility and evaluation
     * results of that placement are shown instead of those of the timetable.
     */
    @Override
    public boolean canImport(TransferSupport support) {
        // This only reacts to drops, and only once setOverlay has prepared a table. That also
        // guarantees timeslotSwitch is set for showPlacement.
        if (support.isDrop() && timetableTable != null) {
            // The drop may land on the view itself or on a component inside it, so the ancestors
            // are searched.
            Component c = support.getComponent() instanceof TimetableTableCellEditor.TimeslotInfoView ? support
                    .getComponent() : SwingUtilities.getAncestorOfClass(
                    TimetableTableCellEditor.TimeslotInfoView.class, support.getComponent());
            // Views of other tables are ignored. The results are recomputed only when the timeslot
            // changes, not on every mouse move.
            if (c != null && c.getParent() == timetableTable
                    && ((TimetableTableCellEditor.TimeslotInfoView) c).getModel().getModel() != shownTimeslot) {
                shownTimeslot = ((TimetableTableCellEditor.TimeslotInfoView) c).getModel().getModel();
                showPlacement(shownTimeslot);
            }
        }
        // Both flavors are accepted wherever the mouse is; importData refuses components that are
        // not a timeslot view.
        return support.isDataFlavorSupported(dataFlavor)
                || support.isDataFlavorSupported(ActivityDataFlavor.ACTIVITY_FLAVOR);
    }

    /**
     * Only drops onto a timeslot view are taken; the flavor of this handler tells the
     * post-processing table from the preplanning table.
     */
    @Override
    public boolean importData(TransferSupport support) {
        // Unlike canImport, this does not look through a child of the view; the component must be
        // the view itself.
        if (!(support.getComponent() instanceof TimetableTableCellEditor.TimeslotInfoView))
            return false;
        TimetableTableModel.TimeslotInfo info = ((TimetableTableCellEditor.TimeslotInfoView) support
                .getComponent()).getModel();
        ITimeslot timeslot = info.getModel();
        try {
            // The activity flavor is tested first, so an activity drop takes this branch even when
            // the handler's own flavor is also offered.
            if (support.isDataFlavorSupported(ActivityDataFlavor.ACTIVITY_FLAVOR)) {
                IActivity activity = (IActivity) support.getTransferable().getTransferData(
                        ActivityDataFlavor.ACTIVITY_FLAVOR);
                if (dataFlavor instanceof PreplanningDataFlavor) {
                    // Refused here as the database would refuse it: its refusal resets the session,
                    // which detaches every object the views hold.
                    if (activity.getTimeslotLocked() != null || activity.getTimeslotsDesired().contains(timeslot)
                            || activity.getTimeslotsForbidden().contains(timeslot)) {
                        return false;
                    }
                    Themis.getInstance().getDatabase().createTimeslotDesiredPreset(timeslot, activity);
                    return true;
                }
                ITimetable timetable = Themis.getInstance().getApplicationModel().getCurrentTimetable();
                // An activity that already has an appointment (tree showing all) is moved instead.
                IAppointment appointment = timetable.getAppointment(activity);
                if (appointment == null) {
                    // An activity has no room yet, so getRoom starts from null.
                    Themis.getInstance().getDatabase().createAppointment(timetable, activity,
                            getRoom(null, timeslot), timeslot);
                } else {
                    appointment.edit(getRoom(appointment.getRoom(), timeslot), timeslot);
                }
                return true;
            }
            Object obj = support.getTransferable().getTransferData(dataFlavor);
            if (obj instanceof IAppointment) {
                IAppointment appointment = (IAppointment) obj;
                appointment.edit(getRoom(appointment.getRoom(), timeslot), timeslot);
            } else if (obj instanceof ITimeslotDesiredPreset) {
                info.add((ITimeslotDesiredPreset) obj);
            } else if (obj instanceof ITimeslotForbiddenPreset) {
                info.add((ITimeslotForbiddenPreset) obj);
            } else if (obj instanceof ITimeslotLockedPreset) {
                info.add((ITimeslotLockedPreset) obj);
            } else {
                // Dropped objects of any other type are refused.
                return false;
            }
            return true;
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A flavor that cannot be read counts as a refused drop.
        return false;
    }

    /**
     * Shows where the dragged appointment may be moved to.
     */
    protected void prepareTable(TimetableTable table, IAppointment appointment) {
        ApplicationModel applicationModel = Themis.getInstance().getApplicationModel();
        // For an appointment, true makes the green overlay mark cells where the best placement
        // changes the room; for an activity it is false.
        setOverlay(table, Themis.getInstance().getAlgoritmComponent().getTimetableManualEditing()
                .checkForTimeslotSwitch(applicationModel.getCurrentProject(),
                        applicationModel.getCurrentTimetable(), appointment), true);
    }

    /**
     * Shows where the dragged activity may be planned.
     */
    protected void prepareTable(TimetableTable table, IActivity activity) {
        ApplicationModel applicationModel = Themis.getInstance().getApplicationModel();
        setOverlay(table, Themis.getInstance().getAlgoritmComponent().getTimetableManualEditing()
                .checkForTimeslotSwitch(applicationModel.getCurrentProject(),
                        applicationModel.getCurrentTimetable(), activity), false);
    }

    /**
     * Room for a drop on the timeslot, decided as the overlay shows it: the given room where it
     * stays valid, else the best valid room, else no room where that is valid; where nothing is
     * valid the given room is kept.
     */
    private static IRoom getRoom(IRoom room, ITimeslot timeslot) {
        // Without a prepared check the room is kept unchanged. The order of the tests matches
        // setOverlay, so the drop does what the colour showed.
        if (timeslotSwitch == null
                || timeslotSwitch.getValidTimeslotPlacementsForOriginalRoom().containsKey(timeslot)) {
            return room;
        }
        if (timeslotSwitch.getBestValidTimeslotPlacements().containsKey(timeslot)) {
            return timeslotSwitch.getBestValidTimeslotPlacements().get(timeslot).getRoom();
        }
        if (timeslotSwitch.getValidTimeslotPlacementsWithoutOriginalRoom().containsKey(timeslot)) {
            // A valid placement only without a room: the appointment is given no room.
            return null;
        }
        // A forbidden timeslot keeps the given room.
        return room;
    }

    /**
     * Shows the results of the placement the overlay shows for the timeslot; for a forbidden one
     * only the violations without a room.
     */
    private static void showPlacement(ITimeslot t) {
        IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult valid;
        // Same order as in setOverlay and getRoom, so the results shown belong to the placement
        // the overlay marked.
        if (timeslotSwitch.getValidTimeslotPlacementsForOriginalRoom().containsKey(t)) {
            valid = timeslotSwitch.getValidTimeslotPlacementsForOriginalRoom().get(t);
        } else if (timeslotSwitch.getBestValidTimeslotPlacements().containsKey(t)) {
            valid = timeslotSwitch.getBestValidTimeslotPlacements().get(t)
                    .getManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult();
        } else {
            valid = timeslotSwitch.getValidTimeslotPlacementsWithoutOriginalRoom().get(t);
        }
        // A null here means the timeslot is in none of the valid maps, so the violations come from
        // the forbidden map.
        if (valid != null) {
            Themis.getInstance().getFeasibilityEvaluationModel().setFeasabilityOverlay(
                    valid.getFeasibilityCheckingFunctionResult(), valid.getEvaluationFunctionResult());
        } else {
            Themis.getInstance().getFeasibilityEvaluationModel().setFeasabilityOverlay(
                    timeslotSwitch.getForbiddenTimeslotPlacementsWithoutOriginalRoom().get(t), null);
        }
    }

    /**
     * Green over valid timeslots with the penalty (and a mark when the room changes or no room is
     * left), red over the others with the number of validity violations; cells without a timeslot
     * stay free. The overlay is indexed [column][row] like the views.
     */
    private static void setOverlay(TimetableTable table,
            IManualTimetableTimeslotEditingFunctionResult result, boolean roomChange) {
        // shownTimeslot is reset so the first hover over the new overlay shows its results.
        timeslotSwitch = result;
        shownTimeslot = null;
        TimetableTableCellEditor.TimeslotInfoView[][] views = table.getTimeslotInfoViews();
        ITableOverlayDrawer[][] overlay = new ITableOverlayDrawer[views.length][];
        for (int x = 0; x < views.length; x++) {
            overlay[x] = new ITableOverlayDrawer[views[x].length];
            for (int y = 0; y < views[x].length; y++) {
                // Cells without a view or without a timeslot stay null and get no overlay.
                if (views[x][y] == null || !views[x][y].getModel().hastTimeslot())
                    continue;
                ITimeslot t = views[x][y].getModel().getModel();
                if (result.getValidTimeslotPlacementsForOriginalRoom().containsKey(t)) {
                    overlay[x][y] = new GreenOverlay(result.getValidTimeslotPlacementsForOriginalRoom().get(t)
                            .getEvaluationFunctionResult().getTotalPenalty());
                } else if (result.getBestValidTimeslotPlacements().containsKey(t)) {
                    overlay[x][y] = new GreenOverlay(result.getBestValidTimeslotPlacements().get(t)
                            .getManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult()
                            .getEvaluationFunctionResult().getTotalPenalty(), roomChange);
                } else if (result.getValidTimeslotPlacementsWithoutOriginalRoom().containsKey(t)) {
                    overlay[x][y] = new GreenOverlay(result.getValidTimeslotPlacementsWithoutOriginalRoom().get(t)
                            .getEvaluationFunctionResult().getTotalPenalty(), false, true);
                } else {
                    // A timeslot in none of the valid maps is looked up in the forbidden map.
                    overlay[x][y] = new RedOverlay(result.getForbiddenTimeslotPlacementsWithoutOriginalRoom().get(t)
                            .getNumberOfValidityConstraintViolations());
                }
            }
        }
        // Set only after the check and overlay are ready; canImport ignores drops until then.
        timetableTable = table;
        table.setTableOverlay(overlay);
        // Laid out now, not while the mouse is over a box: laying out the table takes its boxes
        // out and in again, which ends Swing's drop handling over them.
        table.validate();
    }
}
