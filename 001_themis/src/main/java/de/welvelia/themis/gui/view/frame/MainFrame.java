/*
 * Builds the application's main window. The constructor sets window properties and registers the
 * key dispatcher. initialize queues the rest on the event dispatch thread: it adds the menu bar,
 * status panel, content area and toolbar, then the preplanning, postprocessing, events, two
 * message and penalty dockables. After that it restores a layout (a saved file, the bundled
 * default or fixed positions) and shows the frame maximized. dispose saves the layout to
 * layout.cfg before the frame goes away. Fields filled in initialize, and the result factory used
 * by createResultDocable, stay null until the queued task has run.
 */
package de.welvelia.themis.gui.view.frame;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CLocation;
import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.predefined.CBlank;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.util.DirectWindowProvider;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.listener.MainFrameWindowListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.MenuFactory;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.util.dockable.CompleteSingelCDockable;
import de.welvelia.themis.gui.util.dockable.ResultDockableFactory;
import de.welvelia.themis.gui.util.dockable.ValidSingelCDockable;
import de.welvelia.themis.gui.view.dockable.PlanEverythingHardCAction;
import de.welvelia.themis.gui.view.dockable.ResetAllPrePlaningsCAction;
import de.welvelia.themis.gui.view.dockable.ResultDockable;
import de.welvelia.themis.gui.view.dockable.TimetableSingelDockable;
import de.welvelia.themis.gui.view.panel.CompletnesMessageDockablePanel;
import de.welvelia.themis.gui.view.panel.ValidMessageDockablePanel;
import de.welvelia.themis.gui.widget.component.ActivityPanel;
import de.welvelia.themis.gui.widget.component.PenalytyPanel;
import de.welvelia.themis.gui.widget.component.PostprocessingPanel;
import de.welvelia.themis.gui.widget.component.PreplaningPanel;
import de.welvelia.themis.gui.widget.panel.StatusPanel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * This is the main frame, which hosts the dockables.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = -912512985711400741L;

	/**
	 * The control whose theme the constructor sets and which loadLayout and saveLayout read and
	 * write.
	 */
	private final CControl cControl = new CControl();

	private PreplaningPanel preplaningPanel;
	private PostprocessingPanel postprocessingPanel;
	/**
	 * Set inside initialize; createResultDocable hands it to every new result dockable.
	 */
	private ResultDockableFactory factory;

	public MainFrame() {
		cControl.setTheme("eclipse");

		// Allows Themis to stop properly
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		this.setIconImage(IconLoader.createIconImage("icon.png"));
		this.setTitle(Messages.getString("MainFrame.Themis")); //$NON-NLS-1$
		this.addWindowListener(new MainFrameWindowListener());
		this.setLayout(new BorderLayout());
		
		// Registered on the current keyboard focus manager, the dispatcher sees key events for
		// every focused component of the application, not only this frame; it returns false, so
		// normal handling continues.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new EastereggKeyEventDispatcher());

	}

	/**
	 * Create a new ResultDockable. This is not a singelDockable
	 */
	public void createResultDocable() {
		ResultDockable dockable = new ResultDockable(factory);
		// Each new result dockable starts minimized at the north edge, in the control obtained
		// from Themis.
		dockable.setLocation(CLocation.base().minimalNorth());
		Themis.getInstance().getcControl().add(dockable);
		dockable.setVisible(true);
	}

	/**
	 * When disposing this window, the layout should be saved.
	 */
	@Override
	public void dispose() {
		// The layout is saved before super.dispose so it records the arrangement while the
		// dockables are still shown.
		saveLayout();
		super.dispose();
	}

	/**
	 * Method that gives access to the CControler
	 * 
	 * @return The CControler
	 */
	public CControl getcControl() {
		return cControl;
	}

	public PostprocessingPanel getPostprocessingPanel() {
		return postprocessingPanel;
	}

	public PreplaningPanel getPreplaningPanel() {
		return preplaningPanel;
	}

	/**
	 * Method for initializing the Dockables on the event dispatch thread
	 */
	public void initialize() {
		// invokeLater returns at once, so callers must not expect the panels, factory or dockables
		// to exist right after initialize.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				setJMenuBar(MenuFactory.createMainMenuBar());
				add(new StatusPanel(), BorderLayout.SOUTH);

				final CControl cControl = Themis.getInstance().getcControl();
				// The control's root window is set to this frame before its content area is added
				// to the centre of the BorderLayout.
				cControl.setRootWindow(new DirectWindowProvider(MainFrame.this));
				add(cControl.getContentArea());
				// The toolbar creates the extra window and its area, which must come after this one.
				add(ToolbarFactory.createMainToolBar(), BorderLayout.NORTH);

				// Factory for result dockables
				factory = new ResultDockableFactory();
				// The factory is registered before loadLayout runs further down, so a stored
				// layout that contains result dockables can be rebuilt with it.
				cControl.addMultipleDockableFactory("Factory", factory);

				// Create preplaning
				preplaningPanel = new PreplaningPanel();
				// The first string is the dockable's unique id, which stored layouts refer to;
				// changing it leaves a saved position unused.
				DefaultSingleCDockable prePlaning = new TimetableSingelDockable(
						"Vorplanung", Messages.getString("MainFrame.Presetting"),
						preplaningPanel);
				// Replacing the minimize action with a blank removes that button, and the dockable
				// cannot be moved into its own window; the same is done for the other dockables
				// below.
				prePlaning.putAction(CDockable.ACTION_KEY_MINIMIZE,
						CBlank.BLANK);
				prePlaning.setExternalizable(false);
				cControl.add(prePlaning);
				prePlaning.setTitleIcon(IconLoader.createIcon("preplanning.png")); //$NON-NLS-1$
				prePlaning.setCloseable(true);
				prePlaning.setVisible(true);
				prePlaning.addAction(new PlanEverythingHardCAction());
				prePlaning.addAction(new ResetAllPrePlaningsCAction());

				// Create postPlaning
				postprocessingPanel = new PostprocessingPanel();
				// the postprocessing panel is the selected panel
				Themis.getInstance().getApplicationModel().setActiveTimetable(postprocessingPanel.getTable());
				DefaultSingleCDockable postPlaning = new TimetableSingelDockable(
						"Nachbearbeitung", Messages.getString("MainFrame.ManuelEditing"),
						postprocessingPanel);
				postPlaning.putAction(CDockable.ACTION_KEY_MINIMIZE,
						CBlank.BLANK);
				postPlaning.setCloseable(true);
				postPlaning.setExternalizable(false);
				cControl.add(postPlaning);
				postPlaning.addSeparator();
				postPlaning.setTitleIcon(IconLoader.createIcon("postprocessing.png")); //$NON-NLS-1$
				postPlaning.setVisible(true);

				// Create Activity
				ActivityPanel activityPanel = new ActivityPanel();
				DefaultSingleCDockable events = new DefaultSingleCDockable(
						"Ereignisse", Messages.getString("MainFrame.Events"), activityPanel); //$NON-NLS-1$ //$NON-NLS-2$

				cControl.add(events);
				events.putAction(CDockable.ACTION_KEY_MINIMIZE, CBlank.BLANK);
				events.setExternalizable(false);
				events.setTitleIcon(IconLoader.createIcon("activity.png")); //$NON-NLS-1$
				events.setCloseable(true);
				events.addAction(activityPanel.getSelectionButton());
				events.setVisible(true);

				// Create ValidMassageDockable
				ValidMessageDockablePanel validMessageDockablePanel = ValidMessageDockablePanel
						.getInstance();
				// One feasibility model feeds the valid-violation panel, the completeness panel
				// and the penalty panel.
				FeasibilityEvaluationModel feasibilityEvaluationModel = Themis
						.getInstance().getFeasibilityEvaluationModel();
				validMessageDockablePanel
						.setModel(feasibilityEvaluationModel);
				DefaultSingleCDockable validMassages = new ValidSingelCDockable(
						"ValidViolations", Messages.getString("MainFrame.ValidViolations"),
						validMessageDockablePanel);
				validMassages.putAction(CDockable.ACTION_KEY_MINIMIZE,
						CBlank.BLANK);
				validMassages.setExternalizable(false);
				validMassages.setCloseable(true);
				cControl.add(validMassages);
				validMassages.setVisible(true);

				// Create CompleteMassageDockable
				CompletnesMessageDockablePanel completeMessageDockablePanel = CompletnesMessageDockablePanel
						.getInstance();
				completeMessageDockablePanel
						.setModel(feasibilityEvaluationModel);
				DefaultSingleCDockable completeMassages = new CompleteSingelCDockable(
						"CompleteViolations", Messages.getString("MainFrame.CompletenesViolations"),
						completeMessageDockablePanel);
				completeMassages.putAction(CDockable.ACTION_KEY_MINIMIZE,
						CBlank.BLANK);
				completeMassages.setExternalizable(false);
				completeMassages.setCloseable(true);
				cControl.add(completeMassages);
				completeMassages.setVisible(true);
				

				// The penalty dockable gets no position in the fallback below, so without a loaded
				// layout it keeps where the control placed it when it was added.
				DefaultSingleCDockable penaltys = new DefaultSingleCDockable(
						"Penalety", Messages.getString("MainFrame.Peneletys"), new PenalytyPanel(
								feasibilityEvaluationModel));
				cControl.add(penaltys);
				penaltys.setTitleIcon(IconLoader.createIcon("penaltys.png")); //$NON-NLS-1$
				penaltys.putAction(CDockable.ACTION_KEY_MINIMIZE,
						CBlank.BLANK);
				penaltys.setExternalizable(false);
				penaltys.setCloseable(true);
				penaltys.setVisible(true);
				
				// use default locations if no layout could be loaded
				boolean layoutLoaded = loadLayout();
				// loadLayout runs only after every dockable has been added, so stored positions
				// can apply to them; if no layout loads, both timetables go to the normal area,
				// the message panels are minimized south and events minimized east.
				if (!layoutLoaded) {
					prePlaning.setLocation(CLocation.base().normal());
					postPlaning.setLocation(CLocation.base().normal());
					validMassages.setLocation(CLocation.base().minimalSouth());
					completeMassages.setLocation(CLocation.base().minimalSouth());
					events.setLocation(CLocation.base().minimalEast());
				}

				// The 800 by 600 size and centring give the frame a normal-state size and position
				// before it is maximized.
				MainFrame.this.setSize(800, 600);
				MainFrame.this.setVisible(true);
				MainFrame.this.setLocationRelativeTo(null);
				// show maximized
				MainFrame.this.setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
		});
	}

	/**
	 * Tries layout.cfg in the working directory with the "current layout" entry, then the bundled
	 * resource with "default layout"; any exception in a step only prints a message and moves on,
	 * and false means both failed.
	 */
	private boolean loadLayout() {
		try {
			//loads the saved layout
			cControl.read(new File("layout.cfg")); //$NON-NLS-1$
			cControl.load("current layout");
			return true;
		} catch (Exception e) {
			System.out.println(Messages.getString("MainFrame.CouldNotReadCurrentLayout")); //$NON-NLS-1$
		}
		try {
			// try to read the default layout
			cControl.read(new DataInputStream(ClassLoader
					.getSystemResourceAsStream("de/welvelia/themis/gui/layout/layout.cfg"))); //$NON-NLS-1$
			cControl.load("default layout");
			return true;
		} catch (Exception e) {
			System.out.println(Messages.getString("MainFrame.CouldNotReadDefaultLayout")); //$NON-NLS-1$

		}
		return false;
	}

	/**
	 * Stores the present arrangement as "current layout", the entry loadLayout reads first, then
	 * writes the whole control state to layout.cfg.
	 */
	private void saveLayout() {
		try {
			cControl.save("current layout");
			File f = new File("layout.cfg");
			// Creating the file here only triggers the message; the write below runs whether or
			// not the file already existed.
			if (!f.exists()) {
				f.createNewFile();
				System.out.println(Messages.getString("MainFrame.newlayoutCFGCreated")); //$NON-NLS-1$
			}
			cControl.write(f);

		} catch (IOException e) {
			// A write failure is only printed, so the next start falls back to the bundled default
			// layout.
			System.out.println(Messages.getString("MainFrame.ColdNotWriteLayoutCFG")); //$NON-NLS-1$
		}
	}
}
