package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm.AlgorithmExitCode;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IConsistencyCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.listener.IAlgorithmStatusListener;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IBooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.ICancelAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.utility.test.ReflectUtils;
import de.welvelia.themis.database.datamanagement.AbstractDBTest;
import de.welvelia.themis.database.datamanagement.Database;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;

/**
 * Ueberklasse fuer die Test der konkreten
 * BlockAllocationAlgorithm - Implementierungen
 * 
 * Erstellt Projekt, Module, ueberprueft deren Konsistenz,
 * erstellt Verteilungen und prueft diese
 * Beinhaltet ausserdem die Listener, um Statusmeldungen vom
 * Algorithmus zu erhalten.
 */
public abstract class AbstractBlockAllocationTest extends AbstractDBTest
		implements IAlgorithmStatusListener {
	/**
	 * Wird freigegeben, sobald der Algorithmus insgesamt nicht mehr laeuft.
	 */
	private Semaphore endSemaphore;

	/** Semaphore je Modul-Container, freigegeben sobald das Modul bearbeitet ist */
	private HashMap<String, Semaphore> moduleSemaphores;

	/** Das zu testende BAA */
	protected IBlockAllocationAlgorithm baa;

	/** Die aktuelle Instanz der CCF */
	protected IConsistencyCheckingFunction ccf = AlgorithmComponent
			.getInstance().getConsistencyChecking();

	/** Die aktuelle Instanz der Datenbank */
	protected IDatabase db;

	/** Das zu testende Modell */
	protected BlockAllocationTestInstanceMinimal ins;

	/** Das zu testende Projekt */
	protected IProject p;

	/**
	 * Konstruktor
	 */
	public AbstractBlockAllocationTest() {
		// The first registered block allocation algorithm is always the one tested. Registering
		// this object as its listener is what feeds the semaphores.
		this.baa = AlgorithmComponent.getInstance()
				.getBlockAllocationAlgorithms().get(0);
		this.moduleSemaphores = new HashMap<String, Semaphore>();
		this.baa.addAlgorithmStatusListener(this);
	}

	/**
	 * Methode, die nach jedem Test ausgefuehrt wird. Schliesst Datenbank
	 * Verbindung
	 */
	@After
	final public void afterTest() {
		// This instance leaves the shared algorithm's listener list, so its semaphores no longer
		// receive the status changes of later tests.
		ReflectUtils.setDeclaredField(AbstractAlgorithm.class, this.baa, "statusListeners",
				new LinkedList<>());
		// Only the session is closed here. The Database instance obtained by reflection stays in
		// place, and beforeTest reopens a session on it.
		ReflectUtils.callMethod(Database.class, db, "closeSessionOnly");
	}

	/**
	 * Methode, die vor jedem Test ausgefuehrt wird. Loescht manuell alle Objekt
	 * der Datenbank und oeffnet neue Session-Verbindung
	 */
	@Before
	final public void beforeTest() {
		try {
			// Errors from cleanup are only printed, so a test can still run on a database that was
			// not fully cleared.
			AbstractDBTest.cleanDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The concrete instance and the session are reached by reflection because those methods
		// are not part of IDatabase.
		this.db = (Database) ReflectUtils
				.callMethod(Database.class, null, "getConcreteInstance");
		ReflectUtils.callMethod(Database.class, this.db, "openSessionOnly");

		ins = new BlockAllocationTestInstanceMinimal(this.db);
		// The project is loaded again through the open session by its id, so tests work on the
		// persisted state rather than on the object the fixture built.
		this.p = this.db.loadProject(this.getID(ins.project));

	}

	/**
	 * Erstellt zwei mal eine Konsistenzpruefung und vergleicht die Ergebnisse
	 * 
	 * @param project
	 *            Projekt, was der CCF uebergeben werden soll
	 * @return Konsistenzpruefungs-Ergebnis
	 * @throws Exception
	 *             Wir Exception, wenn die Antworten der zwei Pruefungen sich
	 *             unterscheiden.
	 */
	final public boolean checkConsistencyTwice(IProject project)
			throws Exception {
		// Both CCF entry points are called on the same project. A mismatch between the plain
		// answer and the detailed answer shows up as an exception rather than a silent pass.
		boolean correctAnswer = this.ccf.checkConsistency(project);

		IConsistencyCheckingFunctionResult result = this.ccf
				.checkConsistencyWithInformations(project);

		if (correctAnswer == result.isConsistent()) {
			return correctAnswer;
		}

		throw new Exception(
				"Die Konsistenzprüfungen liefern nicht den selben Rückgabewert");
	}

	/**
	 * Liest eine Fehlernachrricht eines Moduls aus
	 * 
	 * @param container
	 *            Das komplette Statusarray des BAA
	 * @param module
	 *            Das Modul, dess Nachricht man haben will
	 * @return Die Fehlernachricht des Moduls
	 */
	public List<String> getErrorMessageOfModule(IContainerAlgorithmTuple container,
			IModule module) {
		for (IAlgorithmTuple g : container.getTuples()) {
			if (g instanceof IContainerAlgorithmTuple) {
				for (IAlgorithmTuple m :((IContainerAlgorithmTuple) g)
						.getTuples()) {
					if (m instanceof IContainerAlgorithmTuple) {
						IContainerAlgorithmTuple mc = (IContainerAlgorithmTuple) m;
					

						// Modules are matched by their description text, so two modules with the
						// same name cannot be told apart and the first match wins.
						if (mc
								.getDescription()
								.equals(Messages
										.getString("BlockAllocationAlgorithm.shortModuleContainer")
										+ module.getName() + "\"")) {
							for (IAlgorithmTuple mcc :mc
									.getTuples()) {
								if (mcc instanceof IFinishAlgorithmTuple) {
									IFinishAlgorithmTuple fat = (IFinishAlgorithmTuple) mcc;
									
									return fat.getLongMessage();
								}
							}
						}
					}
				}
			}
		}

		// This is reached when no module container or finish tuple matches. That means the status
		// tree does not have the expected form, so it is reported as an error in the test code,
		// not as a test failure.
		throw new RuntimeException(
				"Programmierfehler in getErrorMessageOfModule");
	}

	/**
	 * Gibt den FinishCode eines Moduls zurueck
	 * 
	 * @param container
	 *            Das komplette Statusarray des BAA
	 * @param module
	 *            Das Modul, dess Nachricht man haben will
	 * @return Der Finish-Code des Moduls
	 */
	public AlgorithmExitCode getExitCodeOfModule(IContainerAlgorithmTuple container,
			IModule module) {
		for (IAlgorithmTuple g : container.getTuples()) {
			if (g instanceof IContainerAlgorithmTuple) {
				for (IAlgorithmTuple m :((IContainerAlgorithmTuple) g)
						.getTuples()) {
					if (m instanceof IContainerAlgorithmTuple) {
						IContainerAlgorithmTuple mc = (IContainerAlgorithmTuple) m;
						
						if (mc
								.getDescription()
								.equals(Messages
										.getString("BlockAllocationAlgorithm.shortModuleContainer")
										+ module.getName() + "\"")) {
							for (IAlgorithmTuple mcc : mc
									.getTuples()) {
								if (mcc instanceof IFinishAlgorithmTuple) {
									IFinishAlgorithmTuple fat = (IFinishAlgorithmTuple) mcc;
									
									return fat.getExitCode();
								}
							}
						}
					}
				}
			}
		}

		throw new RuntimeException(
				"Programmierfehler in getExitCodeOfModule");
	}

	/**
	 * Gibt zurueck, ob fuer ein Modul eine lokal konsistente Verteilung
	 * gefunden wurde
	 * 
	 * @param container
	 *            das Statusarray
	 * @param module
	 *            das entsprechende Modul
	 * @return Ob eine lokal konsistente Verteilung gefunden wurde
	 */
	public boolean moduleIsAllocationFound(IContainerAlgorithmTuple container,
			IModule module) {
		for (IAlgorithmTuple g : container.getTuples()) {
			if (g instanceof IContainerAlgorithmTuple) {
				for (IAlgorithmTuple m :((IContainerAlgorithmTuple) g)
						.getTuples()) {
					if (m instanceof IContainerAlgorithmTuple) {
						IContainerAlgorithmTuple mc = (IContainerAlgorithmTuple) m;
						
						if (mc
								.getDescription()
								.equals(Messages
										.getString("BlockAllocationAlgorithm.shortModuleContainer")
										+ module.getName() + "\"")) {
							for (IAlgorithmTuple mcc :mc
									.getTuples()) {
								// Both the type and the localized description must match, because
								// a module container can hold other boolean tuples.
								if (mcc instanceof IBooleanAlgorithmTuple
										&& ((IBooleanAlgorithmTuple) mcc)
												.getDescription()
												.equals(Messages
														.getString("BlockAllocationAlgorithm.shortLocalConsistentAllocationFound"))) {
									IBooleanAlgorithmTuple bat = (IBooleanAlgorithmTuple) mcc;
									
									return bat.getValue();
								}
							}
						}
					}
				}
			}
		}

		throw new RuntimeException(
				"Programmierfehler in getAllocationFoundOfModule");
	}

	/**
	 * Startet den BlockAllocationAlgorithm und wartet, bis entsprechende
	 * Loesung gefunden wurde
	 * 
	 * @param modules
	 *            Die zu bearbeitenden Module
	 * @return Das Statusarray des BAAs, oder null bei Zeitueberschreitung
	 * @throws InterruptedException
	 *             wenn das Warten unterbrochen wird
	 */
	public IContainerAlgorithmTuple startBlockAllocationAlgorithmAndWait(Set<IModule> modules)
			throws InterruptedException {
		// The keys must be built exactly the way the algorithm builds its module container
		// descriptions: the localized prefix, then the module name, then a closing quote. Any
		// other form makes statusHasChanged find no semaphore.
		this.moduleSemaphores.clear();

		for (IModule m : modules) {
			this.moduleSemaphores.put(
					Messages
							.getString("BlockAllocationAlgorithm.shortModuleContainer")
							+ m.getName() + "\"", new Semaphore(0));
		}

		// The semaphore is recreated for every run, so a permit left over from an earlier run
		// cannot end this wait early.
		this.endSemaphore = new Semaphore(0);

		// Semaphores are registered before start because status callbacks can arrive on another
		// thread as soon as the algorithm runs.
		baa.start(this.p, modules);

		// Modules are awaited one after another, each with its own 20-second limit, so a run of
		// three modules can block for up to 60 seconds before the test gives up.
		for (IModule module : modules) {
			// 20 sekunden fuer die Bearbeitung eines Moduls geben

			if (!this.moduleSemaphores
					.get(Messages
							.getString("BlockAllocationAlgorithm.shortModuleContainer")
							+ module.getName() + "\"")
					.tryAcquire(20, TimeUnit.SECONDS)) {
				writeLog("\nDie Bearbeitung eines Moduls dauerte mehr als 20 Sekunden:, "
						+ module.getName());
				return null;
			}
		}

		// Situation: Eine Loesung wurde gefunden
		// Ergebnis des BAAs holen
		for (IAlgorithmTuple t : baa.getStatusTuples().getTuples()) {
			if (t instanceof ICancelAlgorithmTuple) {
				// Jetzt sollte der Algorithmus abbrechen
				ICancelAlgorithmTuple t2 = (ICancelAlgorithmTuple) t;
				// The algorithm may keep searching after every module has reported. Cancelling
				// makes it stop, so the next test starts with no algorithm still running on the
				// database.
				t2.cancel();

				// ACHTUNG MAGISCHE VARIABLE
				if (!this.endSemaphore.tryAcquire(1, 20, TimeUnit.SECONDS)) {

					writeLog("\nNach dem Abbruch per Cancel lief der Algorithmus nach "
							+ 20 + " Sekunden noch immer.");
					return null;
				}
			}
		}

		return this.baa.getStatusTuples();
	}

	/**
	 * Gibt die Semaphore eines Moduls frei, sobald dieses fertig ist oder eine
	 * Verteilung gefunden wurde, und die End-Semaphore, sobald der Algorithmus
	 * nicht mehr laeuft.
	 */
	@Override
	public void statusHasChanged(IAlgorithm algorithm) {
		// The status tree is expected to have three levels: top-level tuples, then group
		// containers, then one container per module that holds its boolean and finish tuples.
		List<IAlgorithmTuple> tupleList =  algorithm.getStatusTuples().getTuples();

		for (IAlgorithmTuple t : tupleList) {
			if (t instanceof IContainerAlgorithmTuple) {
				for (IAlgorithmTuple g :((IContainerAlgorithmTuple) t)
						.getTuples()) {
					if (g instanceof IContainerAlgorithmTuple) {
						IContainerAlgorithmTuple gc = (IContainerAlgorithmTuple) g;

						String name = gc.getDescription();

						boolean localFinished = false;
						boolean localAllocFound = false;

						for (IAlgorithmTuple gcc : gc.getTuples()) {
							if (gcc instanceof IBooleanAlgorithmTuple
									&& ((IBooleanAlgorithmTuple) gcc)
											.getDescription()
											.equals(Messages
													.getString("BlockAllocationAlgorithm.shortLocalConsistentAllocationFound"))) {
								
								localAllocFound = ((IBooleanAlgorithmTuple) gcc)
										.getValue();
							}
							if (gcc instanceof IFinishAlgorithmTuple
									&& ((IFinishAlgorithmTuple) gcc)
											.getDescription()
											.equals(Messages
													.getString("BlockAllocationAlgorithm.localFinishTuple"))) {
								
								// A module counts as finished for any exit code other than
								// IS_RUNNING, so a failed or cancelled module also wakes the
								// waiting test; the result is then read through
								// getExitCodeOfModule.
								localFinished = ((IFinishAlgorithmTuple) gcc)
										.getExitCode() != AlgorithmExitCode.IS_RUNNING;


							}
						}
						
						if (localFinished || localAllocFound) {
							// statusHasChanged fires on every status change, so a module that
							// stays finished is released again on each later call; the waiting
							// loop only needs one permit per module, so the extra permits are
							// harmless. If the description matches no module passed to start, get
							// returns null and this line throws.
							moduleSemaphores.get(name).release();
						}
					}
				}
			}

			if (t instanceof IFinishAlgorithmTuple) {
				if (((IFinishAlgorithmTuple) t).getExitCode() != AlgorithmExitCode.IS_RUNNING) {
					// Das sollte der letzte Status sein
					// Das endSemaphore wird freigegeben
					endSemaphore.release();
				}
			}
		}
	}

	/**
	 * Gibt Information der einzelnen Statusaenderungen. Dadurch kann man leichter
	 * nachvollziehen, welche Fehler waehrend des Unit-Tests entstanden sind
	 * 
	 * @param message Nachricht, die ausgegeben werden soll
	 */
	public void writeLog(String message) {
		System.out.println(message);
	}
}
