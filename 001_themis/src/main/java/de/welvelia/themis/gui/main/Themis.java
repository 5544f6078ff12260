package de.welvelia.themis.gui.main;

import bibliothek.gui.dock.common.CControl;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;
import de.welvelia.themis.gui.model.TimeslotPropertiesModel;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmOptionDialogModel;
import de.welvelia.themis.gui.model.masterdata.ConsistencyModel;
import de.welvelia.themis.gui.util.PropertiesPersister;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dialog.masterdata.ManageMasterdataDialog;
import de.welvelia.themis.gui.view.frame.ErrorReporter;
import de.welvelia.themis.gui.view.frame.MainFrame;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Arrays;

/**
 * Start class of Themis. The single instance gives access to the database, the algorithms, the
 * shared models and the main frame.
 * <p>
 * Debug mode (query browser, extra filter, algorithm checks) is switched on by the argument
 * <code>-debug</code> or the system property <code>themis.debug=true</code>.
 * </p>
 */
public final class Themis {

	/**
	 * The class loader of the program; the plug-in class loaders use it as their parent.
	 */
	public static ClassLoader classLoader = Themis.class.getClassLoader();

	private static Themis instance;

	private final ApplicationModel applicationModel = new ApplicationModel();

	private final ConsistencyModel consistencyModel = new ConsistencyModel();

	private final boolean debug;

	private final FeasibilityEvaluationModel feasibilityEvaluationModel = new FeasibilityEvaluationModel();

	private MainFrame mainFrame;

	private ManageMasterdataDialog masterDataDialog;

	private final TimeslotPropertiesModel timeslotPropertiesModel = new TimeslotPropertiesModel();

	private Themis(boolean debug) {
		this.debug = debug;
	}

	public static Dimension getDefaultSpinnerSize() {
		return new Dimension(100, 24);
	}

	public static Themis getInstance() {
		return instance;
	}

	/**
	 * Starts Themis: opens the database, shows the main frame and then the project chooser.
	 */
	public static void main(String[] args) {
		// The instance must exist before anything calls getInstance.
		instance = new Themis(Arrays.asList(args).contains("-debug")
				|| Boolean.getBoolean("themis.debug"));
		AlgorithmComponent.setDebug(instance.debug);

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				e.printStackTrace();
				new ErrorReporter(e instanceof Exception ? (Exception) e : new Exception(e));
			}
		});

		PropertiesPersister.load();
		// The saved options reach the algorithms at once, not only when the options dialog opens.
		AlgorithmOptionDialogModel.loadAlgoOptions();
		Database.getInstance().openSession();

		// The timeslot properties are listed first, so they are up to date when the views of a
		// newly opened project are built.
		instance.applicationModel.addListener(instance.timeslotPropertiesModel);
		instance.applicationModel.addListener(instance.consistencyModel);
		instance.applicationModel.addListener(instance.feasibilityEvaluationModel);

		instance.mainFrame = new MainFrame();
		instance.mainFrame.initialize();

		// Queued after the frame's setup; the dialog shows itself.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				ManageProjectsDialog.getInstance();
			}
		});
	}

	/**
	 * Checks the consistency of the current project, which must exist.
	 */
	public boolean checkConsistency() {
		return consistencyModel.checkConsistency();
	}

	public IAlgorithmComponent getAlgoritmComponent() {
		return AlgorithmComponent.getInstance();
	}

	public ApplicationModel getApplicationModel() {
		return applicationModel;
	}

	/**
	 * The control of the main frame's dockables.
	 */
	public CControl getcControl() {
		return mainFrame.getcControl();
	}

	public ConsistencyModel getConsistencyModel() {
		return consistencyModel;
	}

	public IDatabase getDatabase() {
		return Database.getInstance();
	}

	public FeasibilityEvaluationModel getFeasibilityEvaluationModel() {
		return feasibilityEvaluationModel;
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public ManageProjectsDialog getManageProjectsDialog() {
		return ManageProjectsDialog.getInstance();
	}

	/**
	 * The open master data dialog.
	 */
	public ManageMasterdataDialog getMasterDataDialog() {
		if (masterDataDialog == null) {
			masterDataDialog = ManageMasterdataDialog.getInstance();
		}
		return masterDataDialog;
	}

	public TimeslotPropertiesModel getTimeslotPropertiesModel() {
		return timeslotPropertiesModel;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Quits Themis: disposing the main frame saves the layout, then the database is closed.
	 */
	public void quit() {
		mainFrame.dispose();
		Database.getInstance().closeSession();
		System.exit(0);
	}

	/**
	 * Called when the master data dialog is disposed.
	 */
	public void removeMasterdataDialog() {
		masterDataDialog = null;
	}
}
