/*
 * Builds a modal dialog that shows one panel for each algorithm tuple from an
 * AbstractAlgorithmDialogModel. A list on the left names the algorithms, and selecting row i
 * switches a CardLayout to card i, which holds a scrollable AlgorithmStatusContainerPanel for
 * tuple i. Each constructor runs initAlgorithmStatusDialog first and then resizes the window to
 * two thirds of the screen. Change events sent through fireChangeListener reach each registered
 * container panel, which passes them on to its row panels. Closing the window calls cancel, which
 * subclasses implement, while submit tells the model that the dialog was closed.
 */
package de.welvelia.themis.gui.view.dialog.algorithmDialog;

import de.welvelia.themis.algorithm.interfaces.IComputation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.model.algorithmDialog.AbstractAlgorithmDialogModel;
import de.welvelia.themis.gui.widget.panel.SubmitableButtonsPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Basis Dialog für die Darstellung einer AlgorithmusTuples.
 * 
 */
public abstract class AbstractAlgorithmDialog extends JDialog implements
        ListSelectionListener, ISubmitable {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private static final long serialVersionUID = -4059751529161120779L;
    /**
     * Empty label on the blank card named "-1"; it is protected, so its text can be set from
     * subclasses.
     */
    protected JLabel blankLable;

    /**
     * Switches contentPanel between the blank card "-1" and the tuple cards "0" to "n-1", where n
     * is the number of tuples.
     */
    protected CardLayout cardLayout;
    /**
     * Holds the panel for tuple i at index i, the same index as list row i and card i, which is
     * how AlgorithmOptionDialog finds the panel to reset.
     */
    protected List<AlgorithmStatusContainerPanel> containerList;
    protected JPanel contentPanel;
    /**
     * Backed by a WeakHashMap, so an entry lasts only while something else references the
     * listener; the container panels stay reachable through containerList and the component tree.
     */
    protected Set<ChangeListener> listener;
    protected AbstractAlgorithmDialogModel model;
    protected JList selectionList;
    /**
     * Also weakly held, so a listener added here that nothing else references can disappear before
     * fireSubmitableListener runs.
     */
    protected Set<ISubmitableListener> submitableListeners;
    /**
     * Carries contentPanel in its CENTER and any component passed to setSouthPanel in its SOUTH;
     * it is created by whichever of those two methods runs first.
     */
    private JPanel centerPanel;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Generiert das AlgorithmenDialog.
     * 
     * @param algorithemOptionDialogModel
     *            Das Model das für das Dialog genutzt werden soll
     */
    public AbstractAlgorithmDialog(
            final AbstractAlgorithmDialogModel algorithemOptionDialogModel) {
        super();
        // Init runs before the resize, so the two-thirds-of-screen size replaces the 500 by 600
        // set inside init; with no owner the dialog is not centered.
        this.initAlgorithmStatusDialog(algorithemOptionDialogModel);
        this.resizeWindowToStandard();
    }

    /**
     * Generiert das AlgorithmenDialog.
     * 
     * @param owner
     *            Das Fenster welches den Dialog aufgerufen hat. Es wird ausserd
     *            zum zentrieren genuzt.
     * @param model
     *            Das Model das für das Dialog genutzt werden soll
     */
    public AbstractAlgorithmDialog(final Dialog owner, AbstractAlgorithmDialogModel model) {
        super(owner);
        this.initAlgorithmStatusDialog(model);
        // Centering is computed from the 500 by 600 size set during init, and the resize that
        // follows keeps the top-left corner where centering placed it.
        this.setLocationRelativeTo(owner);
        this.resizeWindowToStandard();
    }

    /**
     * Generiert das AlgorithmenDialog.
     * 
     * @param owner
     *            Das Fenster welches den Dialog aufgerufen hat. Es wird ausserd
     *            zum zentrieren genuzt.
     * @param model
     *            Das Model das für das Dialog genutzt werden soll
     */
    public AbstractAlgorithmDialog(final Frame owner, AbstractAlgorithmDialogModel model) {
        super(owner);
        this.initAlgorithmStatusDialog(model);
        this.setLocationRelativeTo(owner);
        this.resizeWindowToStandard();
    }

    /**
     * Generiert das AlgorithmenDialog.
     * 
     * @param owner
     *            Das Fenster welches den Dialog aufgerufen hat. Es wird ausserd
     *            zum zentrieren genuzt.
     * @param model
     *            Das Model das für das Dialog genutzt werden soll
     */
    public AbstractAlgorithmDialog(final Window owner, AbstractAlgorithmDialogModel model) {
        super(owner);
        this.initAlgorithmStatusDialog(model);
        this.setLocationRelativeTo(owner);
        this.resizeWindowToStandard();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">
    @Override
    public void addSubmitableListener(final ISubmitableListener l) {
        this.submitableListeners.add(l);
        // Each added listener also resets the window to two thirds of the screen, which undoes any
        // size the user has set.
        this.resizeWindowToStandard();
    }

    @Override
    public void removeSubmitableListener(final ISubmitableListener l) {
        this.submitableListeners.remove(l);
    }

    @Override
    public void submit() {
        // Only notifies the model; the dialog stays open unless an override disposes it, as
        // AlgorithmOptionDialog does.
        this.model.dialogeClosed();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Override methods">
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // getSelectedIndex gives -1 when nothing is selected, which names the blank card;
        // selecting row 2 shows card "2".
        int index = this.selectionList.getSelectedIndex();
        this.cardLayout.show(this.contentPanel, String.valueOf(index));
        // Re-lays out the dialog after the visible card has changed.
        this.validate();

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods">
    /**
     * Schreibt nach dem {@link Observer} Prinzip alle
     * {@link ChangeListener#stateChanged(javax.swing.event.ChangeEvent) }
     * Methoden dieser Klasse.
     */
    protected void fireChangeListener() {
        // One event is shared by all listeners, with this dialog as its source.
        ChangeEvent e = new ChangeEvent(this);
        // Iterating a copy lets a listener add or remove listeners during its call without a
        // ConcurrentModificationException, and it fixes the weak set's contents for the length of
        // the loop.
        for (ChangeListener i : new HashSet<ChangeListener>(this.listener)) {
            i.stateChanged(e);
        }
    }

    /**
     * Schreibt nach dem {@link Observer} Prinzip alle
     * {@link ChangeListener#stateChanged(javax.swing.event.ChangeEvent) }
     * Methoden dieser Klasse.
     */
    protected void fireChangeListener(ChangeEvent e) {
        // Passes the caller's event on unchanged, so its source is whatever the caller chose; the
        // loop over a copy works as in the overload above.
        for (ChangeListener i : new HashSet<ChangeListener>(this.listener)) {
            i.stateChanged(e);
        }
    }

    /**
     * Erzwingt das erneuter laden aller
     * {@link ISubmitableListener#stateChanged(de.welvelia.themis.gui.interfaces.ISubmitable) }
     * Methoden.
     */
    protected void fireSubmitableListener() {
        // Iterates a copy for the same reason as fireChangeListener, and each listener receives
        // this dialog.
        for (ISubmitableListener s : new LinkedList<ISubmitableListener>(
                this.submitableListeners)) {
            s.stateChanged(this);
        }
    }

    /**
     * Methode welche zum Startet der internen Variabeln genutzt wird. Sie fügt
     * alles Hinzu was für ein Dialog benötigt wird.
     * 
     * @param model
     *            {@link AlgorithmOptionDialogModel} welches für den {@link AlgorithmOptionDialog} beinhaltet.
     */
    protected void initAlgorithmStatusDialog(
            final AbstractAlgorithmDialogModel model) {
        // Modal, so showing the dialog blocks the caller until the dialog is hidden or disposed.
        this.setModal(true);
        this.setLayout(new BorderLayout());
        this.setMinimumSize(new Dimension(500, 400));
        // This size and the 500 by 400 minimum apply first; every constructor then resizes to two
        // thirds of the screen, and the minimum still limits how small the user can make it.
        this.setSize(500, 600);
        // The close button does nothing by itself, so closing goes through the listener below and
        // the subclass's cancel, which decides whether to dispose.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                super.windowClosing(e);
                AbstractAlgorithmDialog.this.cancel();
            }
        });

        // Must exist before the tuple loop below fills it.
        this.containerList = new ArrayList<AlgorithmStatusContainerPanel>();
        this.model = model;
        this.submitableListeners = Collections
                .newSetFromMap(new WeakHashMap<ISubmitableListener, Boolean>());
        this.listener = Collections
                .newSetFromMap(new WeakHashMap<ChangeListener, Boolean>());

        DefaultListModel listModel = new DefaultListModel();

        // List on the left that names the algorithms; its row index selects the card with the same
        // number.
        this.selectionList = new JList(listModel) {
            private static final long serialVersionUID = 7036928254714665860L;

            @Override
            protected void paintComponent(final Graphics g) {
                // Paints a light gray background with dark gray lines on the right and bottom
                // edges, then lets the cells paint on top.
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                g.setColor(Color.DARK_GRAY);
                g.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
                        this.getHeight());
                g.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
                        this.getHeight() - 1);
                super.paintComponent(g);
            }
        };
        // A fully transparent background keeps the list's own background fill from covering the
        // gray painted in paintComponent.
        this.selectionList.setBackground(new Color(0, 0, 0, 0));
        this.selectionList.addListSelectionListener(this);
        this.selectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Builds a new panel for every cell it renders.
        this.selectionList.setCellRenderer(new ListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JPanel panel = new JPanel();
                panel.add(new JLabel(value.toString()));
                // Unselected rows are gray and have a right edge line that lines up with the line
                // the list draws on its right edge.
                if (!isSelected) {
                    panel.setBackground(Color.LIGHT_GRAY);
                    panel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1,
                            Color.DARK_GRAY));
                } else {
                    // Selected rows keep the default panel background and get top, left and bottom
                    // lines but no right line, so they open toward the content; the first row has
                    // no top line, e.g. index 0 gives borders 0,1,1,0 and index 3 gives 1,1,1,0.
                    panel.setBorder(BorderFactory.createMatteBorder(index == 0
                            ? 0
                            : 1, 1, 1, 0, Color.DARK_GRAY));
                }
                return panel;
            }
        });
        // Created lazily, the same way as in setSouthPanel, so the panel exists whichever method
        // runs first.
        if (this.centerPanel == null) {
            this.centerPanel = new JPanel();
            this.centerPanel.setLayout(new BorderLayout());
        }
        this.cardLayout = new CardLayout();
        contentPanel = new JPanel(this.cardLayout);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        JPanel blankPanel = new JPanel();
        this.blankLable = new JLabel();
        blankPanel.add(this.blankLable);
        // The blank card shown while no row is selected; its name "-1" equals String.valueOf of
        // getSelectedIndex when there is no selection.
        contentPanel.add(blankPanel, "-1");

        // Rows come from getAlgorithems and cards come from getTuples, so row i and card i are
        // paired by position only.
        List<IContainerAlgorithmTuple> tuples = this.model.getTuples();
        for (int i = 0; i < this.model.getAlgorithems().size(); i++) {
            listModel.addElement(this.model.getAlgorithems().get(i).getName());
        }

        for (int i = 0; i < tuples.size(); i++) {
            final AlgorithmStatusContainerPanel panel = new AlgorithmStatusContainerPanel(
                    tuples.get(i));
            this.containerList.add(panel);
            JScrollPane scrollPane = new JScrollPane(panel);
            // Scrolls 10 pixels per arrow or wheel unit.
            scrollPane.getVerticalScrollBar().setUnitIncrement(10);
            scrollPane.getViewport().setScrollMode(
                    JViewport.BACKINGSTORE_SCROLL_MODE);
            scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            this.contentPanel.add(scrollPane, String.valueOf(i));
            // Registers the container panel so fireChangeListener reaches it, and through it every
            // row panel it holds.
            this.listener.add(panel);

        }

        this.add(this.selectionList, BorderLayout.WEST);
        this.centerPanel.add(contentPanel, BorderLayout.CENTER);
        this.add(this.centerPanel, BorderLayout.CENTER);
        // Starts on the blank card, because no row is selected yet.
        this.cardLayout.show(this.contentPanel, String.valueOf(-1));
        // With exactly one algorithm, its name becomes the title and the list is hidden.
        if (listModel.getSize() == 1) {
            this.setTitle(listModel.get(0).toString());
            this.selectionList.setVisible(false);
        }
        // The button row gets this dialog as its ISubmitable and sits below centerPanel.
        SubmitableButtonsPanel buttons = new SubmitableButtonsPanel(this);
        this.add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Fügt eine Komponente unter den SubmitPanel hinzu
     * 
     * @param component
     *            Hinzuzufügende Komponente
     */
    protected void setSouthPanel(Component component) {
        // Same lazy creation as in initAlgorithmStatusDialog, so this works whether it runs before
        // or after init.
        if (this.centerPanel == null) {
            this.centerPanel = new JPanel();
            this.centerPanel.setLayout(new BorderLayout());
        }
        // Places the component below the content and above the button row, which sits in the
        // dialog's own SOUTH.
        this.centerPanel.add(component, BorderLayout.SOUTH);
    }

    /**
     * Verändert die Fenstergröße.
     */
    private void resizeWindowToStandard() {
        // Two thirds of the screen: a 1920 by 1080 screen gives 1280 by 720, and the int cast
        // truncates any fraction.
        this.setSize((int) (2f * Toolkit.getDefaultToolkit().getScreenSize().width / 3f),
                (int) (2f * Toolkit.getDefaultToolkit().getScreenSize().height / 3f));
    }

    // </editor-fold>
}
