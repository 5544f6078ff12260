package de.welvelia.themis.algorithm.consistency;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithmRunThread;
import de.welvelia.themis.algorithm.abstracts.AbstractConfigurableAlgorithm;
import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.tuple.BooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implementierung der Logik zur Zuteilung der Blöcke eines Moduls auf seine
 * Übungsgruppen. Jedes Modul wird für sich bearbeitet: alle Blöcke seiner
 * Pflicht- und Wahl-SSKs werden so auf seine Übungen verteilt, dass keine Übung
 * größer als die maximale Übungsgröße des Moduls wird.
 */
public class BlockAllocationAlgorithm extends AbstractConfigurableAlgorithm
		implements IBlockAllocationAlgorithm {

	/** Eine unveränderbare eindeutige ID für diesen Algorithmus */
	private static final long serialVersionUID = -2741905168432750921L;

	/**
	 * Innere Klasse, die alle Attribute beinhaltet, die während der Zuteilung
	 * verändert werden.
	 */
	private static final class AuxVariables {
		/**
		 * Das Datenbank-Modell, das hinter der eigentlichen Projektinstanz
		 * hängt.
		 */
		public IDatabase database = AlgorithmComponent.getDatabaseInstance();

		/**
		 * Nachrichten, die nicht zu einem Modul gehören. Werden am Ende in das
		 * Finish-Tupel geschrieben.
		 */
		public List<String> longMessage = new LinkedList<String>();

		/** Die zu bearbeitenden Module, ihr Index ist der ihrer Status-Tupel */
		public List<IModule> modules;

		/** Wurde für mindestens ein Modul eine Zuteilung gefunden? */
		public boolean result;

		public AuxVariables(Set<IModule> modules) {
			// The set is copied into a list once, so index i names the same module here, in the
			// status arrays and in allocateBlocks for the whole run.
			this.modules = new ArrayList<IModule>(modules);
		}
	}

	/**
	 * Innere Klasse, die nur statische Attribute mit dem Status der Zuteilung
	 * hält.
	 *
	 * <b>Hinweis für Entwickler:</b> Attribute in dieser Klasse können bei der
	 * Darstellung für den Nutzer angezeigt werden.
	 */
	private static final class Status {
		/** Status der Ausführung */
		public static CancelAlgorithmTuple cancelTuple;

		/** Status der Ausführung */
		public static FinishAlgorithmTuple finishTuple;

		/** Je Modul: wurde eine lokal konsistente Zuteilung gefunden? */
		public static BooleanAlgorithmTuple[] allocationFound;

		/** Je Modul: ist das Modul fertig bearbeitet, mit seinen Meldungen */
		public static FinishAlgorithmTuple[] localFinishTuples;
	}

	/**
	 * Das statische Attribut, hinter dem die innere Klasse Aux steckt. Wird zu
	 * Beginn des Algorithmus angelegt.
	 */
	private static AuxVariables aux;

	/**
	 * Dieser Konstruktor stellt den Zuteilungsalgorithmus bereit. Er greift
	 * nicht auf die Datenbank zu, da er im statischen Initialisierer der
	 * {@link AlgorithmComponent} läuft.
	 */
	public BlockAllocationAlgorithm() {
		// The status fields are static, so every constructed instance replaces the cancel and
		// finish tuples of the one before it.
		super(new ContainerAlgorithmTuple(
				Messages.getString("BlockAllocationAlgorithm.shortContainerTuple"), //$NON-NLS-1$
				Messages.getString("BlockAllocationAlgorithm.longContainerTuple")), //$NON-NLS-1$
				new ContainerAlgorithmTuple(
						Messages.getString("BlockAllocationAlgorithm.shortOptionsContainerTuple"), //$NON-NLS-1$
						Messages.getString("BlockAllocationAlgorithm.longOptionsContainerTuple"))); //$NON-NLS-1$

		// Abbrechen
		Status.cancelTuple = AbstractAlgorithm.addCancelTuple(statusTuples,
				Messages.getString("BlockPartitionAlgorithm.cancelTuple")); //$NON-NLS-1$

		// Beenden
		Status.finishTuple = AbstractAlgorithm.addFinishTuple(statusTuples,
				Messages.getString("BlockAllocationAlgorithm.name")); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getLongDescription() {
		return Messages.getString("BlockAllocationAlgorithm.longDescription"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getName() {
		return Messages.getString("BlockAllocationAlgorithm.name"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getUID() {
		return serialVersionUID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isPreconditionFulfilled(IProject p, ITimetable t) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void resetToDefaultValues() {
	}

	/**
	 * Startet die Ausführung des Algorithmus'.
	 *
	 * @param actualProject
	 *            Das aktuelle Projekt
	 * @param modules
	 *            Die Module, deren Blöcke auf ihre Übungen verteilt werden
	 */
	@Override
	public final void start(IProject actualProject, final Set<IModule> modules) {
		if (actualProject == null) {
			throw new IllegalArgumentException(
					"Blockzuteilungsalgo: actualProject == null"); //$NON-NLS-1$
		} else if (modules == null) {
			throw new IllegalArgumentException(
					"Blockzuteilungsalgo: modules == null"); //$NON-NLS-1$
		}

		// Projekt setzen und Hilfsvariablen anlegen
		project = actualProject;
		// Must come before initialisingBeforeStart, which sizes the status arrays from
		// aux.modules.
		aux = new AuxVariables(modules);

		// The status tree holds one container per module of this run, so it is rebuilt here
		// before the first status change is sent.
		initialisingBeforeStart();

		fireStatusChanged(this);

		// Erzeuge den Arbeiterthread
		AbstractAlgorithmRunThread thread = new AbstractAlgorithmRunThread() {

			/** {@inheritDoc} */
			@Override
			protected void finished(AlgorithmExitCode exitCode) {
				// Module, die nicht mehr bearbeitet wurden, bleiben ohne Zuteilung
				for (FinishAlgorithmTuple localFinishTuple : Status.localFinishTuples) {
					// A module still running was never reported, because a cancel or an exception
					// ended the loop before its turn.
					if (localFinishTuple.getExitCode().isRunning()) {
						localFinishTuple.setFinished(Status.cancelTuple.isCancel()
								? AlgorithmExitCode.ABORTED_BY_USER_WITHOUT_RESULT
								: AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
					}
				}

				if (Status.cancelTuple.isCancel()) {
					Status.finishTuple
							.setMessage(Messages.getString("BlockPartitionAlgorithm.finishTupleMessageAborted")); //$NON-NLS-1$
				} else {
					Status.finishTuple
							.setMessage(Messages.getString("BlockPartitionAlgorithm.finishTupleMessageTerminated")); //$NON-NLS-1$
					// The cancel flag is also raised on a normal end; initialisingBeforeStart
					// lowers it again on the next start.
					Status.cancelTuple.cancel();
				}

				// Lange Nachricht setzen
				if (!aux.longMessage.isEmpty()) {
					Status.finishTuple.setLongMessage(aux.longMessage);
				}

				// Transaktion abschließen, bevor das Ende gemeldet wird
				aux.database.endTransaction();

				Status.finishTuple.setFinished(exitCode);

				BlockAllocationAlgorithm.this.fireStatusChanged(BlockAllocationAlgorithm.this);
			}

			/** {@inheritDoc} */
			@Override
			protected AlgorithmExitCode performAlgorithm()
					throws AlgorithmHasStoppedException {
				// Neue Transaktion zur Datenbank erzeugen
				aux.database.beginTransaction();

				try {
					for (int i = 0; i < aux.modules.size(); i++) {
						// Vor jedem Modul überprüfen, ob die Terminierung angefragt wurde
						checkCancel();

						// With |= the call always runs; an || would skip every later module once
						// one had succeeded.
						aux.result |= allocateBlocks(i, aux.modules.get(i));
					}
				} catch (RuntimeException e) {
					// Otherwise finished() would be skipped and the transaction stay open.
					e.printStackTrace();
					// The loop stops at the failing module. That module and all later ones are
					// closed in finished(), while the exit code still reflects the modules done
					// before.
					aux.longMessage.add(e.toString());
				}

				return aux.result ? AlgorithmExitCode.TERMINATED_WITH_RESULT
						: AlgorithmExitCode.TERMINATED_WITHOUT_RESULT;
			}

		};

		// Thread starten
		thread.start();
	}

	/**
	 * Verteilt alle Blöcke eines Moduls auf seine Übungen und meldet das
	 * Ergebnis in den Status-Tupeln des Moduls. Gelingt dies nicht, bleiben die
	 * Übungen ohne Blöcke.
	 *
	 * @param index
	 *            Index des Moduls in {@link AuxVariables#modules}
	 * @param module
	 *            Das Modul
	 * @return true, falls eine Zuteilung gefunden wurde
	 */
	private boolean allocateBlocks(int index, IModule module)
			throws AlgorithmHasStoppedException {
		List<String> messages = new LinkedList<String>();
		List<IExercise> exercises = new ArrayList<IExercise>(module.getExercises());
		int maxSize = module.getMaxExerciseSize();

		// Alle Blöcke der Pflicht- und Wahl-SSKs des Moduls sammeln
		Set<IBlock> blockSet = new HashSet<IBlock>();
		for (IMandatoryCSCPreferences manCsc : module.getMandatoryCSCPreferences()) {
			blockSet.addAll(manCsc.getBlocks());
		}
		for (IOptionalCSCPreferences optCsc : module.getOptionalCSCPreferences()) {
			blockSet.addAll(optCsc.getBlocks());
		}

		// Die alten Zuteilungen entfernen, da die Blockmengen der Übungen disjunkt sein müssen
		for (IExercise exercise : exercises) {
			// Cleared before the checks, so a module that fails them or the search is left with
			// exercises without blocks.
			exercise.edit(exercise.getNumber(), new HashSet<IBlock>());
		}

		// A module without exercises reports success, whatever blocks its preferences hold.
		boolean found = true;
		// Ein Modul ohne Übungen braucht keine Zuteilung
		if (!exercises.isEmpty()) {
			int sum = 0;
			for (IBlock block : blockSet) {
				sum += block.getSize();
			}

			// SBZ 1: alle Blöcke müssen in die Übungen passen
			if (sum > exercises.size() * maxSize) {
				messages.add(Messages.getString("BlockAllocationAlgorithm.SBZ1") //$NON-NLS-1$
						+ " (" + sum + " > " + exercises.size() + " \u00b7 " + maxSize + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			// SBZ 2a: kein Block einer Pflicht-SSK darf größer als ihre Kapazität sein
			for (IMandatoryCSCPreferences manCsc : module.getMandatoryCSCPreferences()) {
				// All checks run before the search is skipped, so every violated rule of the
				// module is listed together.
				if (manCsc.getBlockSizeMin() > manCsc.getCapacity()) {
					messages.add(Messages.getString("BlockAllocationAlgorithm.SBZ2a") //$NON-NLS-1$
							+ " \"" + manCsc.getCSC().getName() + "\" (" + manCsc.getBlockSizeMin() //$NON-NLS-1$ //$NON-NLS-2$
							+ " > " + manCsc.getCapacity() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// SBZ 3a: dasselbe für die Wahl-SSKs
			for (IOptionalCSCPreferences optCsc : module.getOptionalCSCPreferences()) {
				if (optCsc.getBlockSizeMin() > optCsc.getCapacity()) {
					messages.add(Messages.getString("BlockAllocationAlgorithm.SBZ3a") //$NON-NLS-1$
							+ " \"" + optCsc.getCSC().getName() + "\" (" + optCsc.getBlockSizeMin() //$NON-NLS-1$ //$NON-NLS-2$
							+ " > " + optCsc.getCapacity() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// From here only a successful search makes the module count as allocated.
			found = false;
			if (messages.isEmpty()) {
				// Große Blöcke zuerst verteilen, das verkleinert den Suchbaum
				List<IBlock> blocks = new ArrayList<IBlock>(blockSet);
				Collections.sort(blocks, new Comparator<IBlock>() {
					@Override
					public int compare(IBlock b1, IBlock b2) {
						// Descending order, so larger blocks come first.
						return b2.getSize() - b1.getSize();
					}
				});
				int[] sizes = new int[blocks.size()];
				for (int i = 0; i < sizes.length; i++) {
					sizes[i] = blocks.get(i).getSize();
				}
				int[] allocation = new int[sizes.length];

				// The loads start at zero. allocation holds exercise indices and is valid only
				// when the call returns true.
				found = allocate(sizes, 0, new int[exercises.size()], allocation, maxSize);

				if (found) {
					List<Set<IBlock>> exerciseBlocks = new ArrayList<Set<IBlock>>();
					for (int e = 0; e < exercises.size(); e++) {
						exerciseBlocks.add(new HashSet<IBlock>());
					}
					for (int i = 0; i < sizes.length; i++) {
						// blocks and sizes share one order, so allocation[i] is the exercise index
						// of blocks.get(i).
						exerciseBlocks.get(allocation[i]).add(blocks.get(i));
					}
					for (int e = 0; e < exercises.size(); e++) {
						exercises.get(e).edit(exercises.get(e).getNumber(), exerciseBlocks.get(e));
					}
				}
			}
		}

		// Ergebnis des Moduls melden
		Status.allocationFound[index].setValueForced(found);
		Status.localFinishTuples[index].setLongMessage(messages);
		Status.localFinishTuples[index].setMessage(Messages
				.getString("BlockPartitionAlgorithm.finishTupleMessageTerminated")); //$NON-NLS-1$
		Status.localFinishTuples[index].setFinished(found ? AlgorithmExitCode.TERMINATED_WITH_RESULT
				: AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
		fireStatusChanged(this);

		return found;
	}

	/**
	 * Verteilt die Blöcke ab Position index per Tiefensuche auf die Übungen (Bin
	 * Packing). Übungen mit gleicher Auslastung sind vertauschbar, daher wird je
	 * Block nur eine Übung jeder Auslastung probiert.
	 *
	 * @param sizes
	 *            Die Blockgrößen, absteigend sortiert
	 * @param index
	 *            Der nächste zu verteilende Block
	 * @param loads
	 *            Die bisherige Größe jeder Übung
	 * @param allocation
	 *            Die Übung jedes Blocks, wird bei Erfolg gefüllt
	 * @param maxSize
	 *            Die maximale Übungsgröße
	 * @return true, falls alle Blöcke verteilt werden konnten
	 */
	private boolean allocate(int[] sizes, int index, int[] loads, int[] allocation, int maxSize)
			throws AlgorithmHasStoppedException {
		// Every block is placed. With no blocks at all this succeeds at once and all exercises
		// stay empty.
		if (index == sizes.length) {
			return true;
		}
		// Checked at each node, so a long search can be stopped; the exception leaves the module's
		// exercises cleared.
		checkCancel();

		// With loads 5, 5 and 0, the next block is tried only in exercises 0 and 2, since exercise
		// 1 would give the same subtree as exercise 0.
		Set<Integer> triedLoads = new HashSet<Integer>();
		for (int e = 0; e < loads.length; e++) {
			if (loads[e] + sizes[index] <= maxSize && triedLoads.add(loads[e])) {
				loads[e] += sizes[index];
				allocation[index] = e;
				if (allocate(sizes, index + 1, loads, allocation, maxSize)) {
					return true;
				}
				// Undo the placement before the next exercise is tried, since loads is shared down
				// the recursion.
				loads[e] -= sizes[index];
			}
		}
		return false;
	}

	/**
	 * Verlässt den Algorithmus, falls die Terminierung angefragt wurde.
	 */
	private void checkCancel() throws AlgorithmHasStoppedException {
		if (Status.cancelTuple.isCancel()) {
			// The exit code says "with result" once any earlier module got an allocation.
			throw new AlgorithmHasStoppedException(aux.result ? AlgorithmExitCode.ABORTED_BY_USER_WITH_RESULT
					: AlgorithmExitCode.ABORTED_BY_USER_WITHOUT_RESULT);
		}
	}

	/**
	 * Baut den Status-Baum für die Module von {@link AuxVariables#modules} neu
	 * auf und setzt den Status des Algorithmus zurück.
	 */
	private void initialisingBeforeStart() {
		ContainerAlgorithmTuple modulesContainer = new ContainerAlgorithmTuple(
				Messages.getString("BlockAllocationAlgorithm.shortModulesContainer"), //$NON-NLS-1$
				Messages.getString("BlockAllocationAlgorithm.longModulesContainer")); //$NON-NLS-1$
		// One slot per module, at the same index as in aux.modules.
		Status.allocationFound = new BooleanAlgorithmTuple[aux.modules.size()];
		Status.localFinishTuples = new FinishAlgorithmTuple[aux.modules.size()];

		for (int i = 0; i < aux.modules.size(); i++) {
			ContainerAlgorithmTuple moduleContainer = new ContainerAlgorithmTuple(
					Messages.getString("BlockAllocationAlgorithm.shortModuleContainer") //$NON-NLS-1$
							+ aux.modules.get(i).getName() + "\"", //$NON-NLS-1$
					Messages.getString("BlockAllocationAlgorithm.longModuleContainer")); //$NON-NLS-1$

			Status.allocationFound[i] = new BooleanAlgorithmTuple(
					Messages.getString("BlockAllocationAlgorithm.shortLocalConsistentAllocationFound"), //$NON-NLS-1$
					Messages.getString("BlockAllocationAlgorithm.longLocalConsistentAllocationFound"), //$NON-NLS-1$
					IAlgorithmTuple.AlgorithmTupleNature.BOOLEAN, false);
			moduleContainer.addTuple(Status.allocationFound[i]);

			Status.localFinishTuples[i] = AbstractAlgorithm.addFinishTuple(moduleContainer,
					Messages.getString("BlockAllocationAlgorithm.localFinishTuple")); //$NON-NLS-1$

			modulesContainer.addTuple(moduleContainer);
		}

		// Drops the module containers of the previous run. The cancel and finish tuples are the
		// same objects and are put back after them.
		statusTuples.clearTuples();
		statusTuples.addTuple(modulesContainer);
		statusTuples.addTuple(Status.cancelTuple);
		statusTuples.addTuple(Status.finishTuple);

		Status.cancelTuple.setCancel(false);

		Status.finishTuple.setFinished(AlgorithmExitCode.IS_RUNNING);
		Status.finishTuple.clearMessages();
	}
}
