/*
 * Runs one modal masterdata dialog over the main frame, with six tabbed pages above a message
 * panel and a submit/cancel button row. The pages are built later on the event queue. Each page
 * model reports to this dialog, and while any model is modified the tabs are locked and the flag
 * is pushed into every page model. Submit and cancel act only on the selected tab's model and then
 * dispose the dialog. Disposing clears the shared instance and refreshes the active timetable's
 * editors. Tab switches are forwarded to this dialog's own submitable listeners.
 */
package de.welvelia.themis.gui.view.dialog.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.masterdata.page.CSCPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.HoursPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.ModulePage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.ResourcesPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.RoomsPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.TeachersPage;
import de.welvelia.themis.gui.view.panel.MasterdataMessagePanel;
import de.welvelia.themis.gui.widget.panel.SubmitableButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ManageMasterdataDialog extends JDialog implements
        ISubmitable, ChangeListener, ISubmitableListener {

    /**
     * Shared dialog, created lazily by getInstance and set back to null in dispose, so the next
     * call builds a fresh dialog with fresh pages and models.
     */
    private static ManageMasterdataDialog instance = null;

    private static final long serialVersionUID = -3493848923688130005L;

    public static ManageMasterdataDialog getInstance() {
        if (ManageMasterdataDialog.instance == null) {
            ManageMasterdataDialog.instance = new ManageMasterdataDialog();
        }
        return ManageMasterdataDialog.instance;
    }

    private ModulePage activitysPage;

    private CSCPage cSCPage;
    private HoursPage hoursPage;
    /**
     * Stays false until init has built every page; before that the page fields are null, so
     * stateChanged(ISubmitable) must return early.
     */
    private boolean init;
    /**
     * Listeners added through addSubmitableListener; fireStateChanged notifies them each time the
     * selected tab changes.
     */
    private final LinkedList<ISubmitableListener> listeners;

    private final MasterdataMessagePanel messagePanel;
    private ResourcesPage resourcesPage;

    private RoomsPage roomsPage;

    private final SubmitableButtonsPanel submitPanel;

    private final JTabbedPane tabbedPane;

    private TeachersPage teachersPage;

    private ManageMasterdataDialog() {
        // Modal and owned by the main frame, so the frame is blocked while the dialog is visible.
        super(Themis.getInstance().getMainFrame(), true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Init

        listeners = new LinkedList<ISubmitableListener>();
        tabbedPane = new JTabbedPane();
        submitPanel = new SubmitableButtonsPanel(this);
        messagePanel = new MasterdataMessagePanel();

        setLayout(new BorderLayout());

        tabbedPane.addChangeListener(this);

        // tabs on top, messages below
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

        splitPane.add(tabbedPane, JSplitPane.TOP);
        splitPane.add(messagePanel, JSplitPane.BOTTOM);
        // The tabs get 80 percent of any extra height and the message panel gets the rest.
        splitPane.setResizeWeight(0.8);
        add(splitPane);

        // button
        add(submitPanel, BorderLayout.SOUTH);

        // set Size
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(
                getGraphicsConfiguration());
        // The dialog fills the screen minus its insets, for example 1920x1080 with a 40 pixel
        // bottom inset gives 1920x1040.
        Dimension size = getGraphicsConfiguration().getBounds().getSize();
        size = new Dimension(size.width - screenInsets.right
                - screenInsets.left, size.height - screenInsets.bottom
                - screenInsets.top);

        setSize(size);
        setLocationRelativeTo(getParent());

        // init

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                ManageMasterdataDialog.this.init();
            }
        });
    }

    @Override
    public void addSubmitableListener(final ISubmitableListener listener) {
        listeners.add(listener);
    }

    @Override
    public void cancel() {
        ((IMasterdataPage) tabbedPane.getSelectedComponent()).getModel()
                        .cancel();
        dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
        ManageMasterdataDialog.instance = null;
        Themis.getInstance().removeMasterdataDialog();
        if (Themis.getInstance().getApplicationModel().getActiveTimetable() != null) {
            Themis.getInstance().getApplicationModel().getActiveTimetable()
                            .updateEditors();
        }
    }

    /**
     * Passes this dialog as the source, and its isModified always answers false.
     */
    public void fireStateChanged() {
        for (ISubmitableListener listener : listeners) {
            listener.stateChanged(this);
        }
    }

    public MasterdataMessagePanel getMessagePanel() {
        return messagePanel;
    }

    public ResourcesPage getResourcePage() {
        return resourcesPage;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isModified() {
        // Always false, so listeners that receive this dialog see it as unmodified.
        return false;
    }

    @Override
    public boolean isSubmitable() {
        return true;
    }

    @Override
    public void removeSubmitableListener(final ISubmitableListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // A tab change in the tabbed pane is reported onward as a submitable state change.
        fireStateChanged();
    }

    @Override
    public void stateChanged(final ISubmitable submitable) {
        if (!init) {
            return;
        }

        tabbedPane.setEnabled(!submitable.isModified());
        cSCPage.getModel().setModified(submitable.isModified());
        hoursPage.getModel().setModified(submitable.isModified());
        roomsPage.getModel().setModified(submitable.isModified());
        resourcesPage.getModel().setModified(submitable.isModified());
        teachersPage.getModel().setModified(submitable.isModified());
        activitysPage.getModel().setModified(submitable.isModified());
        if (Themis.getInstance().getApplicationModel().getActiveTimetable() != null) {
            Themis.getInstance().getApplicationModel().getActiveTimetable()
                            .updateEditors();
        }
    }

    @Override
    public void submit() {
        // Submits only the model of the visible tab, then closes the dialog through dispose.
        ISubmitable submittable = ((IMasterdataPage) tabbedPane.getSelectedComponent()).getModel();

        submittable.submit();

        dispose();
    }

    /**
     * The tab indexes 0 to 5 used for titles and icons must follow the order of the add calls;
     * inserting a page shifts every later index. Each page's model gets this dialog as listener
     * before the page is added, and the resources, rooms and teachers pages also get init called
     * at that point.
     */
    private void init() {
        setIconImage(IconLoader.createIconImage("masterdata_manage.png"));

        // CSC
        cSCPage = new CSCPage();

        cSCPage.getModel().addSubmitableListener(this);
        tabbedPane.add(cSCPage);
        tabbedPane.setTitleAt(0, Messages.getString("ManageMasterdataDialog.CSC"));
        tabbedPane.setIconAt(0, IconLoader.createIcon("degree_program.png"));

        // Hours
        hoursPage = new HoursPage();

        hoursPage.getModel().addSubmitableListener(this);
        tabbedPane.add(hoursPage);
        tabbedPane.setTitleAt(1, Messages.getString("ManageMasterdataDialog.TimeSlot"));
        tabbedPane.setIconAt(1, IconLoader.createIcon("hoursTable.png"));

        // Materials
        resourcesPage = new ResourcesPage();

        resourcesPage.getModel().addSubmitableListener(this);
        resourcesPage.init();
        tabbedPane.add(resourcesPage);
        tabbedPane.setTitleAt(2,
                        Messages.getString("ManageMasterdataDialog.Equipment"));
        tabbedPane.setIconAt(2, IconLoader.createIcon("resource.png"));

        // Rooms
        roomsPage = new RoomsPage();

        roomsPage.getModel().addSubmitableListener(this);
        roomsPage.init();
        tabbedPane.add(roomsPage);
        tabbedPane.setTitleAt(3,
                        Messages.getString("ManageMasterdataDialog.Room"));
        tabbedPane.setIconAt(3, IconLoader.createIcon("room.png"));

        // Teachers
        teachersPage = new TeachersPage();

        teachersPage.getModel().addSubmitableListener(this);
        teachersPage.init();
        tabbedPane.add(teachersPage);
        tabbedPane.setTitleAt(4,
                        Messages.getString("ManageMasterdataDialog.Teacher"));
        tabbedPane.setIconAt(4,
                        IconLoader.createIcon("teacher.png"));

        // Activitys
        activitysPage = new ModulePage();

        activitysPage.getModel().addSubmitableListener(this);
        tabbedPane.add(activitysPage);
        tabbedPane.setTitleAt(5,
                        Messages.getString("ManageMasterdataDialog.Course"));
        tabbedPane.setIconAt(5, IconLoader.createIcon("module.png"));

        // Set last, so state reports raised while the pages are being built are ignored.
        init = true;
    }
}
