package de.welvelia.themis.gui.view.dialog;

import de.welvelia.themis.database.datamanagement.DatabaseException;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectCreateListener;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.widget.panel.SubmitableButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Der Dialog um Projekte anzulegen und zu verwalten.
 * Er ist ein Singleton und erbt von JDialog.
 */
public final class ManageProjectsDialog extends JDialog implements ISubmitable, IProjectCreateListener,
        ListSelectionListener {

    /**
     * Lazily created by getInstance, which has no synchronization, so it should only be called on
     * the event thread.
     */
    private static ManageProjectsDialog instance;

    /** Anfang generierter Code **/
    private static final long                      serialVersionUID = -3269545597842611194L;
	/** Ende generierter Code **/

    /**
     * Die Datenbank, mit der man sich verbindet.
     */
    final IDatabase db = Themis.getInstance().getDatabase();

    /**
     * Die Listener, die über Zustandsänderungen des Dialogs informiert werden.
     */
    LinkedList<ISubmitableListener> listeners;

    /**
     * Die buttons Open und Close, die als submitable oder cancelable funktionieren.
     */
    private SubmitableButtonsPanel submitableButtonsPanel;

    /**
     * Die Table, in der die Projekte aufgelistet werden.
     */
    private final JTable table;

    /**
     * Die Toolbar mit den typischen Manage Projects Button.
     */
    private JToolBar toolBar;
    
    /**
     * Der Konstruktor der Klasse.
     * Ruft den Superkonstruktor mit MainFrame und Titel auf und setzt das Icon.
     * Registriert den Dialog als IProjectCreateListener und initialisiert die LinkedList für die ISubmitableListener.
     * Erzeugt die Tabelle der Projekte mittels eines nicht editierbaren Table Models.
     */
    private ManageProjectsDialog() {
        super(Themis.getInstance().getMainFrame(), Messages.getString("ManageProjectsDialog.Title"), true);
        this.setIconImage(IconLoader.createIconImage("project_manage.png"));

        listeners = new LinkedList<ISubmitableListener>();
        
        // The dialog stays registered with the database, so rows of newly created projects are
        // added even while it is hidden.
        db.addProjectCreateListener(this);

        // The table starts empty; rows are added in init and projectCreated.
        Object[][] data = new Object[0][2];
        DefaultTableModel tm = new DefaultTableModel(data, new String[] {
                Messages.getString("ManageProjectsDialog.ProjectTableColum"), 
                Messages.getString("ManageProjectsDialog.CreationTimeTableColum") }) {
            /** Anfang generierter Code **/
            private static final long serialVersionUID = -5051749460629604383L;
			/** Ende generierter Code **/
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited, so a double click reaches the open handler instead of
                // starting an edit.
                return false;
            }
        };

        table = new JTable(tm);
        table.setAutoscrolls(true);

        // The rest of the building and the display are deferred to the event queue, so getInstance
        // returns before the dialog is filled or shown.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                init();

            }
        });
    }
    
    /**
     * Gibt die Instanz des Dialogs zurück.
     * @return Die einzige Instanz des Dialogs.
     */
    public static ManageProjectsDialog getInstance() {
    	// After dispose the same instance is returned, and its table still holds the earlier rows.
    	if (instance == null)
    		instance = new ManageProjectsDialog();
    	return instance;
    }

    /**
     * Fügt einen ISubmitableListener zur Liste der Listeners hinzu.
     * @param   l   Der listener.
     */
    @Override
    public void addSubmitableListener(ISubmitableListener l) {
        listeners.add(l);
        // A new listener gets the current state at once.
        l.stateChanged(this);
    }

    /**
     * Beendet den Dialog.
     */
    @Override
    public void cancel() {
        dispose();
    }

    /**
     * Gibt das aktuelle ausgewählte Projekt zurück.
     * @return Das aktuell ausgewählte Projekt aus der Tabelle.
     */
    public IProject getSelectedProject() {
        IProjectInfo info = getSelectedProjectInfo();
        if (info == null)
            return null;
        // Each call loads the whole project again from the database.
        return db.loadProject(info.getId());
    }
    
    /**
     * Gibt die Informationen zum aktuell ausgewählten Projekt zurück.
     * @return Die Informationen zum aktuell ausgewählten Projekt.
     */
    public IProjectInfo getSelectedProjectInfo() {
        int i = getSelectedRow();
        if (i < 0)
            return null;
        // Column 0 holds the IProjectInfo object itself, so the table shows its toString.
        return (IProjectInfo) table.getValueAt(i, 0);
    }

    /**
     * Initialisiert den Dialog mit Tabelle, Toolbar und den Buttons Open und Close
     * und füllt die Tabelle mit den Projekten der Datenbank.
     */
    public void init() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.setLayout(new BorderLayout(5, 5));
        JScrollPane scrollPane = new JScrollPane();

        table.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // A double click opens the clicked project like the Open button does.
                if (e.getClickCount() >= 2)
                    submit();
             }
        });
        
        table.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {}
            @Override
            public void keyReleased(KeyEvent e) {}
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    submit();
                }
        });
        
        table.setBackground(Color.WHITE);

        table.setColumnSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Table Settings
        table.getTableHeader().setReorderingAllowed(false);
        scrollPane.setViewportView(table);
        table.getSelectionModel().addListSelectionListener(this);

        // With sorting on, view and model row indexes can differ, which removeSelectedRow takes
        // into account.
        table.setAutoCreateRowSorter(true);
        
        toolBar = ToolbarFactory.createManageProjectsToolBar();
        add(toolBar,BorderLayout.NORTH);

        
        
        submitableButtonsPanel = new SubmitableButtonsPanel(this, Messages.getString("ManageProjectsDialog.Open"),
                Messages.getString("ManageProjectsDialog.Close"));
        add(submitableButtonsPanel, BorderLayout.SOUTH);

        // Zeilen aus der Datenbank hinzufügen
        try {
            List<? extends IProjectInfo> projectinfos = db.getProjectInfos();
            // A single incompatible project keeps the whole list out of the table.
            if (isDataCompatible(projectinfos)) {
                for (IProjectInfo projectInfo : projectinfos) {
                    this.addRow(projectInfo);
                }
            } else {
                showIncompatibleDataMessage();
            }
            // The first row is preselected so Open works right away.
            if (table.getRowCount() > 0)
                table.getSelectionModel().setSelectionInterval(0, 0);
            // The scroll pane is added only when the database read succeeds, so a
            // DatabaseException leaves the dialog without a table.
            add(scrollPane);
        } catch (DatabaseException e) {
            showIncompatibleDataMessage();
        }

        setMinimumSize(new Dimension(300, 300));
        setSize(400, 600);
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * Wird aufgerufen, wenn eine Komponente ungültig wird.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        table.repaint();
    }

    /**
     * Überprüft, ob der Dialog abbrechbar ist.
     * @return true.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }
    
    /**
     * Überprüft ob die gegebene Liste von IProjectsInfo alle kompatibel zur aktuellen Datenbank (Version und ID) sind.
     * @param infos Die Liste von IProjectInfos.
     * @return true, wenn alle Projekte kompatibel sind, sonst false.
     */
    public boolean isDataCompatible(List<? extends IProjectInfo> infos) {
        for (IProjectInfo info : infos) {
            IDatabase db = Themis.getInstance().getDatabase();
            // Both the database UID and the version have to match for every project.
            if (info.getDatabaseUID() != db.getUID()
                    || info.getDatabaseVersion() != db.getVersion()) {

                return false;
            }
        }
        // An empty list counts as compatible.
        return true;
    }

    /**
     * Überprüft, ob sich etwas verändert hat.
     * @return false
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Überprüft, ob der Dialog akzeptiert würde.
     *
     * @return True wenn ein Projekt ausgewählt ist, sonst false.
     */
    @Override
    public boolean isSubmitable() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1)
            return true;
        return false;
    }

    /**
     * Fügt das neu erzeugte Projekt der Tabelle hinzu.
     * @param p Das neu erzeugte Projekt.
     */
    @Override
    public void projectCreated(IProjectInfo p) {
        addRow(p);
    }

    /**
     * Löscht die aktuell ausgewählte Row aus der Tabelle.
     */
    public void removeSelectedRow() {
        int i = getSelectedRow();

        if (i < 0)
            return;
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();
        // Bei sortierter Tabelle weicht der Modellindex vom angezeigten Index ab
        dtm.removeRow(table.convertRowIndexToModel(i));

        try {
            // Selects the row that moved up into the removed slot; if that index is past the end,
            // the previous row is chosen, and the table ends with no selection when it becomes
            // empty.
            table.setRowSelectionInterval(i, i);
        } catch (IllegalArgumentException e) {
            if (i > 0)
                table.setRowSelectionInterval(i - 1, i - 1);
        }
        fireStateChanged();
    }

    /**
     * Entfernt einen ISubmitableListener aus der LinkedList der Listeners.
     * @param l Der Listener.
     */
    @Override
    public void removeSubmitableListener(ISubmitableListener l) {
        listeners.remove(l);
    }

    /**
     * Setzt das ausgewählte Projekt als aktuelles Projekt im ApplicationModel und schliesst den Dialog.
     */
    @Override
    public void submit() {
        if (!isSubmitable())
            return;
        IProject currentProject = getSelectedProject();
        if (currentProject == null)
            return;

        Themis.getInstance().getApplicationModel().setCurrentProject(currentProject);
        dispose();
    }

    /**
     * Wird aufgerufen, wenn eine Zelle ausgewählt oder die Auswahl entfernt wurde.
     * Es wird ein StateChanged gesendet.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        fireStateChanged();
    }

    /**
     * Fügt das neue Projekt in eine Zeile in die Tabelle ein.
     * @param   p   Das neue Projekt.
     */
    private void addRow(IProjectInfo p) {
        if (p == null)
            throw new IllegalArgumentException("p darf nicht null sein.");
        DefaultTableModel dtm = (DefaultTableModel) table.getModel();

        // Stored rows keep the IProjectInfo in column 0, as getSelectedProjectInfo expects.
        dtm.addRow(new Object[] { p, p.getCreateionTime() });

        for (int i = 0; i < dtm.getRowCount(); i++) {
            // Searches in view order, because the sorter may have put the new row anywhere.
            if (p.equals(table.getValueAt(i, 0))) {
                table.setRowSelectionInterval(i, i);
                table.scrollRectToVisible(table.getCellRect(i, 0, true));
                break;
            }
        }

        fireStateChanged();
    }

    /**
     * Informiert jeden Listener über eine Änderung.
     */
    private void fireStateChanged() {
        for (ISubmitableListener listener : listeners) {
            listener.stateChanged(this);
        }
    }

    /**
     * Überprüft, ob eine Zeile ausgewählt ist.
     * @return  -1, wenn keine Zeile ausgewählt ist, ansonsten den Index der ausgewählten Zeile.
     */
    private int getSelectedRow() {
        // Not exactly one selected row shows a message to the user on every call, including calls
        // from getSelectedProject and removeSelectedRow.
        if (table.getSelectedRowCount() != 1) {
        	JOptionPane.showMessageDialog(this, Messages.getString("ManageProjectsDialog.NoProjectSelected"));
            return -1;
        }

        return table.getSelectedRow();
    }

    /**
     * Meldet inkompatible Projektdaten und deaktiviert Toolbar und Öffnen-Button.
     */
    private void showIncompatibleDataMessage() {
    	JOptionPane.showMessageDialog(Themis.getInstance().getMainFrame(), Messages.getString("ManageProjectsDialog.IncompatibleData"));
        // Toolbar and Open button are created in init before the database read, so they exist when
        // this runs from there.
        toolBar.setEnabled(false);
        submitableButtonsPanel.getSubmitButton().setEnabled(false);
    }
}
