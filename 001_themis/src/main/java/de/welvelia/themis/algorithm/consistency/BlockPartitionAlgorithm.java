package de.welvelia.themis.algorithm.consistency;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithmRunThread;
import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.IntIntervalAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Implementierung der Logik zur Einteilung der Praktikumsterminen innerhalb der
 * St√ºler und SSK in die jeweiligen Bl√∂cke.
 *
 */
public class BlockPartitionAlgorithm extends AbstractAlgorithm implements
		IBlockPartitionAlgorithm {

	/**
	 * Fehler Nachricht, die ausgegeben wird, wenn eine Ungleichung bei der SSD
	 * Einteilung nicht gelˆst werden konnte.
	 */
	public final static String INEQUATION = Messages
			.getString("BlockPartitionAlgorithm.inequation"); //$NON-NLS-1$

	/**
	 * Fehler Nachricht, die ausgegeben wird, wenn Regel SBE 1 und 2 nicht
	 * erf¸llt wurde.
	 */
	public final static String SBE_1_AND_2 = Messages
			.getString("BlockPartitionAlgorithm.SBE1AndSBE2"); //$NON-NLS-1$

	/**
	 * Fehler Nachricht, die ausgegeben wird, wenn Regel SBE 3 und 4 nicht
	 * erf¸llt wurde.
	 */
	public final static String SBE_3_AND_4 = Messages
			.getString("BlockPartitionAlgorithm.SBE3AndSBE4"); //$NON-NLS-1$

	/** Eine unver‰nderbare eindeutige ID f¸r diesen Algorithmus */
	private static final long serialVersionUID = -8811640787220747940L;

	/**
	 * Innere Klasse, die alle Attribute beinhaltet, die w‰hrend der
	 * Einteilung ver‰ndert werden.
	 *
	 * <b>Hinweis fÌr Entwickler:</b> Atrribute, die nur w‰hrend der Einteilung
	 * genutzt werden und als Lokale Variabel gehalten werden sollen.
	 *
	 */
	private static final class AuxVariables {
		/**
		 * Ein Array, das Auskunft dar¸ber gibt, ob der jeweilige CSC bereits
		 * bearbeitet wurde.
		 */
		public boolean[] consideredCSCPreferences;

		/**
		 * Das Datenbank-Modell, das hinter der eigentlichen Projektinstanz
		 * h‰ngt.
		 */
		public IDatabase database = AlgorithmComponent.getDatabaseInstance();

		/** Das Array, das Auskunft dar¸ber gibt, ob der Algorithmus in der Lage
		 *  war das Modell erfolgreich zu verarbeiten.
		 */
		public boolean[] failedCSCPreferences;

		/**
		 * Eine Liste, in der sich alle Nachrichten ¸ber Regelverst˛ﬂe w‰hrend
		 * der Verarbeitung ergeben. Wird am Ende der Einteilung in die
		 * Statusleiste geschrieben.
		 */
		public List<String> longMessage;

		/** Diese Variable gibt an, ob der Algorithmus im Debug-Modus l‰uft. */
		public boolean debug = AlgorithmComponent.isDebug();

		/**
		 * Die zu behandelnden STŸCs mit ihrer Nummerierung
		 */
		public Numberation<ICSCPreferences> noCSCs;

		/**
		 * Both flag arrays are indexed by the ID from noCSCs, so they must have the same size as
		 * the set that was numbered.
		 */
		public AuxVariables(Set<ICSCPreferences> cscs) {
			consideredCSCPreferences = new boolean[cscs.size()];
			failedCSCPreferences = new boolean[cscs.size()];
			// Liste der Nachrichten initialisieren
			longMessage = new LinkedList<String>();
			// Every preference that is processed later must be in this set, or it has no valid
			// index.
			noCSCs = new Numberation<ICSCPreferences>(cscs);
		}
	}

	/**
	 * Innere Klasse, die nur statische Attribute mit dem Status der Einteilung
	 * h‰lt.
	 *
	 * <b>Hinweis fÌr Entwickler:</b> Attribute in dieser Klasse kˆnnen bei der
	 * Darstellung fˆrden Nutzer angezeigt werden.
	 */
	private static final class Status {
		/** Status der Ausf¸hrung */
		public static CancelAlgorithmTuple cancelTuple;

		/** Status der Ausf¸hrung */
		public static FinishAlgorithmTuple finishTuple;

		/** Wieviele CSCs ausgewertet wurden */
		public static IntIntervalAlgorithmTuple numberOfCSCs;

		/** Wieviele CSCs erfolgreich geplant werden konnten */
		public static IntIntervalAlgorithmTuple numberOfCSCsSuccessful;
	}

	/**
	 * Das statische Attribut, hinter dem die innere Klasse Aux steckt. Dient
	 * der Verwendung innerhalb des Algorithmuses und wird zu Beginn des
	 * Algorithmuses angelegt.
	 *
	 * <b>Hinweis fÌr Entwickler:</b> Variablen, die hier gespeichert werden sind
	 * fˆr den Nutzer nicht einsehbar.
	 */
	private static AuxVariables aux;

	/**
	 * Dieser Konstruktor stellt den Einteilungsalgorithmus bereit, der die
	 * Bl√∂cke verteilt innerhalb der SSKs verteilt.
	 */
	public BlockPartitionAlgorithm() {
		// The status tuples are stored in static fields, so a new instance replaces the tuples
		// seen through Status by any earlier instance.
		super(
				new ContainerAlgorithmTuple(
						Messages.getString("BlockPartitionAlgorithm.shortContainerTuple"), //$NON-NLS-1$
						Messages.getString("BlockPartitionAlgorithm.longContainerTuple"))); //$NON-NLS-1$

		// Anzahl der betrachteten STÜCs
		Status.numberOfCSCs = new IntIntervalAlgorithmTuple(Messages.getString("BlockPartitionAlgorithm.shortNumberOfCSCs"),
				Messages.getString("BlockPartitionAlgorithm.longNumberOfCSCs"), 0, -1, 0);
		statusTuples.addTuple(Status.numberOfCSCs);
		
		// Anzahl der erfolgreich verplanten SSKs
		Status.numberOfCSCsSuccessful = new IntIntervalAlgorithmTuple(Messages
				.getString("BlockPartitionAlgorithm.shortNumberOfCSCsSuccessful"), Messages.getString("BlockPartitionAlgorithm.longNumberOfCSCsSuccessful"), 0, -1, 0); //$NON-NLS-1$ 
		statusTuples.addTuple(Status.numberOfCSCsSuccessful);

		// Abbreche
		Status.cancelTuple = AbstractAlgorithm
				.addCancelTuple(
						statusTuples,
						Messages.getString("BlockPartitionAlgorithm.cancelTuple")); //$NON-NLS-1$

		// Beenden
		Status.finishTuple = AbstractAlgorithm
				.addFinishTuple(
						statusTuples,
						Messages.getString("BlockPartitionAlgorithm.finishTuple")); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getLongDescription() {
		return Messages.getString("BlockPartitionAlgorithm.longDescription"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getName() {
		return Messages.getString("BlockPartitionAlgorithm.name"); //$NON-NLS-1$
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
	 * Startet die Ausf√ºhrung des Algorithmus'.
	 * <p/>
	 * <b>Postkonditionen:</b>
	 * <p/>
	 * <ul>
	 * <li>Neue <b>Blocke</b> zwischen Pflicht- und Wahl-STUEB und Pflicht- und
	 * Wahl-SSK</li>
	 * </ul>
	 *
	 * @param actualProject
	 *            Das aktuelle Projekt
	 * @param manCscs
	 *            Die angegeben Pflicht-SSKs mit ihren Pr√§ferenzen
	 * @param optCscs
	 *            Die angegeben Wahl-SSKs mit ihren Pr√§ferenzen
	 */
	@Override
	public final void start(IProject actualProject,
			final Set<IMandatoryCSCPreferences> manCscs,
			final Set<IOptionalCSCPreferences> optCscs) {
		if (actualProject == null) {
			throw new IllegalArgumentException(
					"Blockeinteilungsalgo: actualProject == null"); //$NON-NLS-1$
		} else if (manCscs == null) {
			throw new IllegalArgumentException(
					"Blockeinteilungsalgo: manCscs == null"); //$NON-NLS-1$
		} else if (optCscs == null) {
			throw new IllegalArgumentException(
					"Blockeinteilungsalgo: optCscs == null"); //$NON-NLS-1$
		} else if (manCscs.isEmpty() && optCscs.isEmpty()) {
			throw new IllegalArgumentException(
					"Blockeinteilungsalgo: Keine SSKs \u00fcbergeben"); //$NON-NLS-1$
		} else if (!isPreconditionFulfilled(actualProject, null)) {
			throw new IllegalArgumentException("Vorbedingung nicht erf\u00fcllt"); //$NON-NLS-1$
		}

		// This counts duplicates between the two sets twice, while the merged set below does not.
		// The status upper bounds use this sum.
		final int noOfCSCs = manCscs.size() + optCscs.size();
		// Alle CSC-IDs zusammenfassen
		final Set<ICSCPreferences> cscs = new HashSet<ICSCPreferences>();
		cscs.addAll(manCscs);
		cscs.addAll(optCscs);
		
		// Projekt setzen und Hilfsvariablen anlegen
		project = actualProject;
		// The arrays in the helper variables are sized by the merged set, and the numbering gives
		// each preference an index within that size.
		aux = new AuxVariables(cscs);
		
		// The status tuples are static and shared by every instance, so they are reset at each
		// start.
		initialisingBeforeStart(noOfCSCs);

		fireStatusChanged(this);

		// Erzeuge den Arbeiterthread
		AbstractAlgorithmRunThread thread = new AbstractAlgorithmRunThread() {

			/** {@inheritDoc} */
			@Override
			protected void finished(AlgorithmExitCode exitCode) {
				// A run that ends without a user cancel still sets the cancel flag, so later
				// checks see the algorithm as stopped.
				if (Status.cancelTuple.isCancel()) {
					Status.finishTuple
							.setMessage(Messages.getString("BlockPartitionAlgorithm.finishTupleMessageAborted")); //$NON-NLS-1$
				} else {
					Status.finishTuple
							.setMessage(Messages.getString("BlockPartitionAlgorithm.finishTupleMessageTerminated")); //$NON-NLS-1$
					Status.cancelTuple.cancel();
				}

				Status.finishTuple.setFinished(exitCode);

				// Lange Nachricht setzen
				if (!aux.longMessage.isEmpty()) {
					Status.finishTuple.setLongMessage(aux.longMessage);
				}

				// Transaktion abschlie√üen
				aux.database.endTransaction();

				BlockPartitionAlgorithm.this.fireStatusChanged(BlockPartitionAlgorithm.this);
				
				// In debug mode the finished partition is compared against the consistency check,
				// after the transaction has ended and the status has been sent.
				if (aux.debug) {
					checkBlockPartitionConsistency(cscs);
				}
			}

			/** {@inheritDoc} */
			@Override
			protected AlgorithmExitCode performAlgorithm()
					throws AlgorithmHasStoppedException {
				// Neue Transaktion zur Datenbank erzeugen
				aux.database.beginTransaction();

				// Pflicht-SSKs verteilen
				AlgorithmExitCode manExitCode = createBlockPartitions(manCscs);

				// Wahl-SSKs verteilen
				AlgorithmExitCode optExitCode = createBlockPartitions(optCscs);

				// Mandatory preferences are always processed before optional ones. The run has a
				// result if either pass created blocks for at least one preference.
				if (manExitCode.hasResult() || optExitCode.hasResult()) {
					return AlgorithmExitCode.TERMINATED_WITH_RESULT;
				} else {
					return AlgorithmExitCode.TERMINATED_WITHOUT_RESULT;
				}
			}

		};

		// Thread starten
		thread.start();

	}

	/**
	 * Only prints to stderr and shows a dialog. This runs only when the consistency checker
	 * reports violations, and only looks at preferences this run has processed.
	 */
	private void checkBlockPartitionConsistency(Set<? extends ICSCPreferences> cscPreferences) {
		final IConsistencyCheckingFunctionResult ccfr = AlgorithmComponent
				.getInstance().getConsistencyChecking()
				.checkConsistencyWithInformations(project);

		// Nur bei Inkonsistenzen pruefen, ob sie der Einteilung widersprechen
		if (!ccfr.isConsistent()) {
			boolean inconsistent = false;
			final Map<ICSC, List<IConsistencyViolation>> map = ccfr
					.getCSCViolations();
			for (final ICSCPreferences icscPreference : cscPreferences) {
				int cscID = aux.noCSCs.getIDAsInt(icscPreference);
				boolean isMandatory = true;
				IOptionalCSCPreferences optcsc = null;
				if (icscPreference instanceof IOptionalCSCPreferences) {
					isMandatory = false;
				}

				// A preference that was partitioned successfully but still has block violations
				// (B7_1/B7_3 for mandatory, B7_2/B7_4 for optional) means the algorithm and the
				// checker disagree.
				if (aux.consideredCSCPreferences[cscID] && !aux.failedCSCPreferences[cscID] &&
					map.get(icscPreference.getCSC()) != null) {
					for (final IConsistencyViolation cv : map.get(icscPreference.getCSC())) {
						if (isMandatory
								&& (cv.getCondition() == IConsistencyViolation.Condition.B7_1 || cv
										.getCondition() == IConsistencyViolation.Condition.B7_3)) {
							StringBuilder b = new StringBuilder("CSC ");
							b.append(icscPreference.getCSC().getName());
							b.append(" - ");
							b.append(cv.getMessage());

							System.err.println(b.toString());
							inconsistent = true;
						} else if (!isMandatory
								&& cv.getCondition() == IConsistencyViolation.Condition.B7_2) {
							optcsc = (IOptionalCSCPreferences) icscPreference;
							// For optional preferences a violation only counts if its message
							// names this preference's module, because the violations are grouped
							// by CSC and not by module.
							if (cv.getMessage().contains(
									optcsc.getModule().getName() + Messages.getString("ConsistencyCheckingFunction.B7.2c"))) {
								StringBuilder b = new StringBuilder("CSC ");
								b.append(icscPreference.getCSC().getName());
								b.append(" - ");
								b.append(cv.getMessage());

								System.err.println(b.toString());
								inconsistent = true;
							}

						} else if (!isMandatory
								&& cv.getCondition() == IConsistencyViolation.Condition.B7_4) {
							optcsc = (IOptionalCSCPreferences) icscPreference;
							if (cv.getMessage().contains(
									optcsc.getModule().getName() + Messages.getString("ConsistencyCheckingFunction.B7.4b"))) {
								StringBuilder b = new StringBuilder("CSC ");
								b.append(icscPreference.getCSC().getName());
								b.append(" - ");
								b.append(cv.getMessage());

								System.err.println(b.toString());
								inconsistent = true;
							}
						}
					}
				}
				else if (aux.failedCSCPreferences[cscID] &&
						 map.get(icscPreference.getCSC()) == null) {
					System.err.println("Blockeinteilungsalgo ist der Meinung es w\u00e4re nicht m\u00f6glich eine Einteilung zu erzeugen. Lt. KP sind die Daten aber konsistent");
					inconsistent = true;
				}

			}
			if (inconsistent) {
				showErrorDialog();
			}
		}		
	}
	
	/**
	 * Verteilt alle Praktika und Terminen innerhalb der Stuelb und
	 * SSK in einzelne BlÛcke. Wichtig dabei ist, dass die Regeln der Einteilung 
	 * beachtet werden.
	 * @param cscPreferences	Die SSKs (Pr‰ferenzen)
	 * @return					Der Exitcode
	 */
	private AlgorithmExitCode createBlockPartitions(Set<? extends ICSCPreferences> cscPreferences)
			throws AlgorithmHasStoppedException {
		boolean result = false;
		
		// Alle SSKs nacheinander auswerten und BlÛcke erzeugen
		for (final ICSCPreferences icscPreferences : cscPreferences) {

			// Nach jeder SSK ¸berpr¸fen, ob die Terminierung angefragt wurde.
			// Falls ja, Endezustand aus result bestimmen und den Algorithmus
			// verlassen
			if (Status.cancelTuple.isCancel()) {
				throw new AlgorithmHasStoppedException(result ? AlgorithmExitCode.ABORTED_BY_USER_WITH_RESULT
								: AlgorithmExitCode.ABORTED_BY_USER_WITHOUT_RESULT);
			}

			// Nummer des aktuellen CSC
			Status.numberOfCSCs.setValue(Status.numberOfCSCs.getValue() + 1);
			fireStatusChanged(this);

			// Ist die SSK bearbeit worden?
			int cscID = aux.noCSCs.getIDAsInt(icscPreferences);
			aux.consideredCSCPreferences[cscID] = true;
			
			IMandatoryCSCPreferences manCscPreferences = null;
			IOptionalCSCPreferences optionalCscPreferences = null;
			String moduleName = null;
			// Pflicht-Suebung 1 oder 2?
			if (icscPreferences instanceof IMandatoryCSCPreferences) {
				manCscPreferences = (IMandatoryCSCPreferences) icscPreferences;
			} else { // Wahl-Suebung
				optionalCscPreferences = (IOptionalCSCPreferences) icscPreferences;
				moduleName = optionalCscPreferences.getModule().getName();
			}

			// Parameter der Regeln abrufen
			int members = icscPreferences.getCapacity();
			// These limits come straight from the preference. A bMax of 0 would make the modulo
			// and division below throw.
			int bMin = icscPreferences.getBlockSizeMin();
			int bMax = icscPreferences.getBlockSizeMax();

			// Name der SSK fuer die Nachrichten
			String cscName = icscPreferences.getCSC().getName();

			// Nachrichten wurde geschrieben, wenn true
			boolean shouldContinue = false;

			// Je nachdem, ob es eine Pflicht- oder Wahlpraktikum ist, muss der Text angepasst werden!
			String cscExtension;
			if (manCscPreferences != null) {
				// Pflicht-Regeln
				cscExtension = ":"; //$NON-NLS-1$
			} else {
				//	Wahl-Regeln
				cscExtension = Messages.getString("BlockPartitionAlgorithm.SBE1AndSBE2Optional") + //$NON-NLS-1$
						" " + moduleName + ": "; //$NON-NLS-1$ //$NON-NLS-2$
			}

			String invalidData = Messages.getString("BlockPartitionAlgorithm.invalidData"); //$NON-NLS-1$

			// Falls BlockMin == BlockMax kann nur geplant werden, wenn
			// n theoretisch in k Blˆcke verteilbar ist.
			if (bMin == bMax && members % bMax != 0) {
				// Fehler bei Regeln SBE 1 und SBE 2
				aux.longMessage.add(cscName + invalidData + cscExtension
						+ SBE_1_AND_2);
				shouldContinue = true;
			}

			// Falls BlockMin > Kapazitaet kann nie geplant werden!
			if (bMin > members) {
				// Fehler bei Regeln SBE 3 und SBE 4
				aux.longMessage.add(cscName + invalidData + cscExtension
						+ SBE_3_AND_4);
				shouldContinue = true;
			}

			// Falls eine Lˆsung nicht existiert => keine Blockerzeugung
			if (shouldContinue) {
				// Marking the preference as failed lets the debug consistency check tell a planned
				// refusal apart from a wrong result.
				aux.failedCSCPreferences[cscID] = true;
				continue;
			}

			// Example: members 12 and bMax 5 give 2 full blocks and remainder 2. The array has one
			// extra slot for a possible remainder block, which stays unused when the remainder is
			// 0.
			int remain = members % bMax;
			int noMaxBlocks = members / bMax;

			// Block-Array erzeugen
			int[] blocks = new int[noMaxBlocks + 1];

			// Teste SDD-Ungleichung und breche mit Fehler ab, falls verletzt
			if (remain > 0 && (noMaxBlocks * (bMax - bMin)) < bMin - remain) {
				aux.longMessage.add(cscName + invalidData + cscExtension
						+ INEQUATION);
				aux.failedCSCPreferences[cscID] = true;
				continue;
			}

			// Zu Beginn werden alle BlÃ¶cke mit bMax gefÃ¼llt
			for (int j = 0; j < noMaxBlocks; j++) {
				blocks[j] = bMax;
			}

			// Falls ein Rest noch existiert, wird er verteilt
			if (remain > 0) {
				if (remain < bMin) {
					// Verschiebe Termine in den Restblock, bis dieser bMin erreicht
					fill: for (int i = 0; i < noMaxBlocks; i++) {
						int space = blocks[i] - bMin;
						for (int j = 1; j <= space; j++) {
							blocks[i]--;
							remain++;
							if (remain == bMin) {
								// Ab nun muss ein eigener Block erzeugt werden!
								blocks[noMaxBlocks] = remain;
								break fill;
							}
						}
					}
				} else {
					// Ein eigener Block mit May = remain wird erzeugt
					blocks[noMaxBlocks] = remain;
				}
			}

			// Alle alten BlÃ¶cke lˆschen
			for (IBlock iBlock : new HashSet<IBlock>(icscPreferences
					.getBlocks())) {
				iBlock.delete();
			}

			// The extra slot is only turned into a block when a remainder exists. If bMax divides
			// members exactly, the last array entry stays 0 and is never stored.
			int noOfBlocks = remain > 0 ? noMaxBlocks + 1 : noMaxBlocks;
			// Neue Blˆcke hinzufÁgen
			if (manCscPreferences != null) {
				for (int i = 0; i < noOfBlocks; i++) {
					// Blocks are numbered from 1 in array order, so any reduced blocks come first
					// and the remainder block comes last.
					IBlock block = aux.database.createBlock(manCscPreferences, i + 1);
					block.edit(blocks[i]);
				}
			} else {
				for (int i = 0; i < noOfBlocks; i++) {
					IBlock block = aux.database.createBlock(optionalCscPreferences, i + 1);
					block.edit(blocks[i]);
				}
			}
			result = true;
			
			// Anzahl erfolgreicher SSKs eins hochz√§hlen
			Status.numberOfCSCsSuccessful.setValue(Status.numberOfCSCsSuccessful.getValue() + 1);
			fireStatusChanged(this);
		}

		return result ? AlgorithmExitCode.TERMINATED_WITH_RESULT:AlgorithmExitCode.TERMINATED_WITHOUT_RESULT;
	}

	/**
	 * Diese Methode kann verwendet werden, um zu Beginn den Status des
	 * Algorithmus gerade zu r√ºcken.
	 * @param noOfCSCs Anzahl der SSKs
	 */
	private void initialisingBeforeStart(int noOfCSCs) {
		// Setzen der Zusatzinformation
		Status.numberOfCSCs.setLowerValue(0);
		Status.numberOfCSCs.setValue(0);
		Status.numberOfCSCs.setUpperValue(noOfCSCs);

		Status.numberOfCSCsSuccessful.setLowerValue(0);
		Status.numberOfCSCsSuccessful.setValue(0);
		Status.numberOfCSCsSuccessful.setUpperValue(noOfCSCs);

		Status.cancelTuple.setCancel(false);
		
		Status.finishTuple.setFinished(AlgorithmExitCode.IS_RUNNING);
		Status.finishTuple.clearMessages();
	}
}
