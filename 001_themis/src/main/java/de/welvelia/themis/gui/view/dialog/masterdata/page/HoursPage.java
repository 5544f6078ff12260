/*
 * Shows the timeslot masterdata: a toolbar bound to the page model, a settings row and a scrolling
 * timeslot table. The settings row has first and last day boxes and a spinner for the most
 * timeslots per day. Those controls are backed by the application-wide TimeslotPropertiesModel,
 * not by the page model. Edits in the table reach the page model, which is registered as a change
 * listener on the table model.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;
import de.welvelia.themis.gui.model.masterdata.Timeslot.TimeslotPageModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.component.DefaultCombobox;
import de.welvelia.themis.gui.widget.component.NumberSpinner;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;
import de.welvelia.themis.gui.widget.table.timeslot.TimeslotTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class HoursPage extends JPanel implements IMasterdataPage {

    private static final long serialVersionUID = 3662475460117579128L;
    private final TimeslotPageModel timeslotPageModel = new TimeslotPageModel();

    private final TimeslotTable timeslotTable;

    public HoursPage() {
        setLayout(new BorderLayout());
        add(ToolbarFactory.createMasterdataPageToolbar(timeslotPageModel),
                BorderLayout.NORTH);
        // cancel runs once, right after the toolbar is attached and before the table model is
        // taken from the page model.
        timeslotPageModel.cancel();

        // component

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());

        JPanel settings = new JPanel();
        settings.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        settings.setBorder(new StandardTitledBorder(
                Messages.getString("HoursPage.PreferenceBorder")));
        settings.add(new JLabel(Messages.getString("HoursPage.From")));

        // Shared properties model from the Themis singleton; it supplies the models behind both
        // day boxes and the spinner.
        TimeslotPropertiesModel model = Themis.getInstance()
                        .getTimeslotPropertiesModel();

        JComboBox fromBox = new DefaultCombobox(model.getFromDayModel());

        // getFirstDay counts from 1 while combo box indexes count from 0, so first day 1 selects
        // index 0 and day 3 selects index 2.
        fromBox.setSelectedIndex(model.getFirstDay() - 1);
        settings.add(fromBox);

        settings.add(new JLabel(Messages.getString("HoursPage.To")));

        JComboBox tillBox = new DefaultCombobox(model.getTillDayModel());
        fromBox.setSelectedIndex(model.getFirstDay() - 1);
        settings.add(tillBox);

        settings.add(new JSeparator(JSeparator.VERTICAL));
        settings.add(new JLabel(Messages.getString("HoursPage.MaxTimeslotPerDay")));

        NumberSpinner maxHourSpinner = new NumberSpinner(
                model.getHoursPerDayModel());
        settings.add(maxHourSpinner);
        contentPanel.add(settings, BorderLayout.NORTH);

        // The table shows the page model's own table model, so both work on the same rows.
        TimeslotTable.TimeslotTableModel timeslotTableModel = timeslotPageModel.getTimeslottableModel();

        timeslotTable = new TimeslotTable(timeslotTableModel);

        // Registering the page model as listener lets table edits reach it, and with it the
        // toolbar built from the same model.
        timeslotTableModel.addChangeListener(timeslotPageModel);

        contentPanel.add(new JScrollPane(timeslotTable));
        add(contentPanel);
    }

    @Override
    public String getHelpMessage() {
        // This page has no help text and returns an empty string.
        return ""; //$NON-NLS-1$
    }

    @Override
    public TimeslotPageModel getModel() {
        return timeslotPageModel;
    }
}
