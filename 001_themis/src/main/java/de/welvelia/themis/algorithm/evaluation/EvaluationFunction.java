package de.welvelia.themis.algorithm.evaluation;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.feasibility.FeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.evaluation.IEvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple.AlgorithmTupleNature;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.result.EvaluationFunctionResult;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.DoubleAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Die Zielfunktion zur Bewertung der Güte eines Stundenplans.
 * 
 */
public class EvaluationFunction implements IEvaluationFunction {
	/**
	 * Serialisierungs-ID.
	 */
	private static final long serialVersionUID = -5867868224135715711L;

	/**
	 * Konfiguration.
	 */
	public static final class Config {

		/** Penalty für "unerwünschte-Slots" einzelner Lehrkräfte. */
		public static DoubleAlgorithmTuple wTeaUndesiredTimeslotPenalty;
		/** Penalty für strafbare Zeitslots einzelner Lehrkräfte. */
		public static DoubleAlgorithmTuple wTeaGeneralTimeslotPenalty;
		/** Penalty für Berechnung der nicht aufeinander-folgenden Slots. */
		public static DoubleAlgorithmTuple wTeaNonSuccessionalTimeslotPenalty;
		/** Penalty für nicht eingehaltene Anzahl an Unterrichtstagen. */
		public static DoubleAlgorithmTuple wTeaMaxDaysPenalty;
		/** Penalty für nicht auf einander-folgenden Tage gelegte Unterrichtstage. */
		public static DoubleAlgorithmTuple wTeaSequencedDaysPenalty;
		/**
		 * Penalty für zu hohe Standardabweichung von f + g im Zusammenhang mit Lehrkräften.
		 */
		public static DoubleAlgorithmTuple wTeaStandardDeviationPenalty;
		/**
		 * Penalty für strafbare Zeitslots von Pflicht-CS-Blöcken in Bezug auf Vorlesungen.
		 */
		public static DoubleAlgorithmTuple wManBlockLectureGeneralTimeslotPenalty;
		/**
		 * Penalty für nicht aufeinander-folgende Slots von Pflicht-CS-Blöcken.
		 */
		public static DoubleAlgorithmTuple wManBlockNonSuccessionalTimeslotPenalty;
		/** Penalty, falls an einem Tag nur ein Pflicht-CS-Block in Aktion ist. */
		public static DoubleAlgorithmTuple wManBlockSingleGroupForDayPenalty;
		/**
		 * Penalty für Pflicht-CS-Blöcke, an denen nur eine Aktion an einem Tag stattfindet.
		 */
		public static DoubleAlgorithmTuple wManBlockSingleActivityForDayPenalty;
		/**
		 * Penalty für zu hohe Standardabweichung von Pflicht-CS-Blöcken.
		 */
		public static DoubleAlgorithmTuple wManBlockStandardDeviationPenalty;
		/**
		 * Penalty für strafbare Zeitslots von optionalen CS-Blöcken in Bezug auf Vorlesungen .
		 */
		public static DoubleAlgorithmTuple wOptBlockLectureGeneralTimeslotPenalty;
		/**
		 * Penalty für nicht aufeinander-folgende Slots von optionalen CS-Blöcken.
		 */
		public static DoubleAlgorithmTuple wOptBlockNonSuccessionalTimeslotPenalty;
		/**
		 * Penalty, falls an einem Tag nur ein optionaler CS-Block in Aktion ist.
		 */
		public static DoubleAlgorithmTuple wOptBlockSingleGroupForDayPenalty;
		/**
		 * Penalty für optionale CS-Blöcke, an denen nur eine Aktion an einem Tag stattfindet.
		 */
		public static DoubleAlgorithmTuple wOptBlockSingleActivityForDayPenalty;
		/**
		 * Penalty für zu hohe Standardabweichung von optionalen CS-Blöcken.
		 */
		public static DoubleAlgorithmTuple wOptBlockStandardDeviationPenalty;
		/** Pnealty für generelles strafbares Verhalten einer Raumbelegung. */
		public static DoubleAlgorithmTuple wRoomGeneralRoomPenalty;
		/**
		 * Penalty für zu hohe Standardabweichung von den freien Plätzen in den Räumen.
		 */
		public static DoubleAlgorithmTuple wRoomFreeCapacitiyStandardDeviationPenalty;
		/**
		 * Penalty für nicht erfüllte Vorgaben in Bezug auf Pre-Scheduling.
		 */
		public static DoubleAlgorithmTuple wPresetNotRegardedPenalty;
		/**
		 * Penalty für Aktionen, die bei optionalen CS-Blöcken in den selben Slot fallen.
		 */
		public static DoubleAlgorithmTuple wOptCSCCollisionsPenalty;
		/**
		 * Penalty für Übungen eines Moduls, die teils vor, teils nach der dazugehörigen
		 * Vorlesung liegen.
		 */
		public static DoubleAlgorithmTuple wModuleActivityArrangementPenalty;
		/** Penalty für Übungen eines Moduls, die nicht auf aufeinander-folgende Tage fallen. */
		public static DoubleAlgorithmTuple wModuleExerciseNotSequencedPenalty;

		/**
		 * Hidden Constructor.
		 */
		private Config() {
			// Nothing to do here
		}
	}

	/** Alle AlgorithmTuples. */
	private ContainerAlgorithmTuple configurationTuples;

	/**
	 * Konstruktor.
	 */
	public EvaluationFunction() {
		// The container groups the weights by subject. The order of the addTuple calls sets the
		// order in which the options are listed.
		configurationTuples =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortOptionsContainerTuple"), Messages
				.getString("EvaluationFunction.longOptionsContainerTuple"));

		// Lehrkräfte
		final ContainerAlgorithmTuple teaPenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortTeachersContainerTuple"), Messages
				.getString("EvaluationFunction.longTeachersContainerTuple"));
		// Every weight starts at 1.0 and is limited to [0, Double.MAX_VALUE]. The Config fields
		// are static, so building a new instance replaces the weights used by all evaluate calls.
		Config.wTeaUndesiredTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO1"), Messages
				.getString("EvaluationFunction.longO1"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaUndesiredTimeslotPenalty);
		Config.wTeaGeneralTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO2"), Messages
				.getString("EvaluationFunction.longO2"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaGeneralTimeslotPenalty);
		Config.wTeaNonSuccessionalTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO3"), Messages
				.getString("EvaluationFunction.longO3"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaNonSuccessionalTimeslotPenalty);
		Config.wTeaMaxDaysPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO4"), Messages
				.getString("EvaluationFunction.longO4"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaMaxDaysPenalty);
		Config.wTeaSequencedDaysPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO5"), Messages
				.getString("EvaluationFunction.longO5"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaSequencedDaysPenalty);
		Config.wTeaStandardDeviationPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO6"), Messages
				.getString("EvaluationFunction.longO6"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		teaPenaltyContainer.addTuple(Config.wTeaStandardDeviationPenalty);

		// Each group is added to the top container only after all its tuples are in.
		configurationTuples.addTuple(teaPenaltyContainer);

		// Blöcke
		final ContainerAlgorithmTuple blockPenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortBlocksContainerTuple"), Messages
				.getString("EvaluationFunction.longBlocksContainerTuple"));
		Config.wManBlockLectureGeneralTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO7a"), Messages
				.getString("EvaluationFunction.longO7a"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wManBlockLectureGeneralTimeslotPenalty);
		Config.wManBlockNonSuccessionalTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO8a"), Messages
				.getString("EvaluationFunction.longO8a"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wManBlockNonSuccessionalTimeslotPenalty);
		Config.wManBlockSingleGroupForDayPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO9a"), Messages
				.getString("EvaluationFunction.longO9a"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wManBlockSingleGroupForDayPenalty);
		Config.wManBlockSingleActivityForDayPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO10a"), Messages
				.getString("EvaluationFunction.longO10a"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wManBlockSingleActivityForDayPenalty);
		Config.wManBlockStandardDeviationPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO11a"), Messages
				.getString("EvaluationFunction.longO11a"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wManBlockStandardDeviationPenalty);
		Config.wOptBlockLectureGeneralTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO7b"), Messages
				.getString("EvaluationFunction.longO7b"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wOptBlockLectureGeneralTimeslotPenalty);
		Config.wOptBlockNonSuccessionalTimeslotPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO8b"), Messages
				.getString("EvaluationFunction.longO8b"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wOptBlockNonSuccessionalTimeslotPenalty);
		Config.wOptBlockSingleGroupForDayPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO9b"), Messages
				.getString("EvaluationFunction.longO9b"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wOptBlockSingleGroupForDayPenalty);
		Config.wOptBlockSingleActivityForDayPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO10b"), Messages
				.getString("EvaluationFunction.longO10b"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wOptBlockSingleActivityForDayPenalty);
		Config.wOptBlockStandardDeviationPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO11b"), Messages
				.getString("EvaluationFunction.longO11b"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		blockPenaltyContainer.addTuple(Config.wOptBlockStandardDeviationPenalty);

		configurationTuples.addTuple(blockPenaltyContainer);

		// Räume
		final ContainerAlgorithmTuple roomPenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortRoomsContainerTuple"), Messages
				.getString("EvaluationFunction.longRoomsContainerTuple"));
		Config.wRoomGeneralRoomPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO12"), Messages
				.getString("EvaluationFunction.longO12"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		roomPenaltyContainer.addTuple(Config.wRoomGeneralRoomPenalty);
		Config.wRoomFreeCapacitiyStandardDeviationPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO13"), Messages
				.getString("EvaluationFunction.longO13"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		roomPenaltyContainer.addTuple(Config.wRoomFreeCapacitiyStandardDeviationPenalty);

		configurationTuples.addTuple(roomPenaltyContainer);

		// Pre-Setting
		final ContainerAlgorithmTuple preplanningPenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortPresettingContainerTuple"),
				Messages.getString("EvaluationFunction.longPresettingContainerTuple"));
		Config.wPresetNotRegardedPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO14"), Messages
				.getString("EvaluationFunction.longO14"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		preplanningPenaltyContainer.addTuple(Config.wPresetNotRegardedPenalty);

		configurationTuples.addTuple(preplanningPenaltyContainer);

		// Kollisionen in optionalen CS-Blöcken
		final ContainerAlgorithmTuple optCollisionsPenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortOptBlockCollisionsContainerTuple"),
				Messages.getString("EvaluationFunction.longOptBlockCollisionsContainerTuple"));
		Config.wOptCSCCollisionsPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO15"), Messages
				.getString("EvaluationFunction.longO15"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		optCollisionsPenaltyContainer.addTuple(Config.wOptCSCCollisionsPenalty);

		configurationTuples.addTuple(optCollisionsPenaltyContainer);

		// module
		final ContainerAlgorithmTuple modulePenaltyContainer =
			new ContainerAlgorithmTuple(Messages.getString("EvaluationFunction.shortModuleContainerTuple"), Messages
				.getString("EvaluationFunction.longModuleContainerTuple"));
		Config.wModuleActivityArrangementPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO16"), Messages
				.getString("EvaluationFunction.longO16"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		modulePenaltyContainer.addTuple(Config.wModuleActivityArrangementPenalty);
		Config.wModuleExerciseNotSequencedPenalty =
			new EvaluationFunctionDoubleAlgorithmTuple(Messages.getString("EvaluationFunction.shortO17"), Messages
				.getString("EvaluationFunction.longO17"), AlgorithmTupleNature.WRITEABLE_DOUBLE, 1.0, 0.0,
				Double.MAX_VALUE);
		modulePenaltyContainer.addTuple(Config.wModuleExerciseNotSequencedPenalty);

		configurationTuples.addTuple(modulePenaltyContainer);
	}

	/**
	 * Die Zielfunktion, die die Güte des Stundenplans berechnet. Mit der geladenen
	 * Konfiguration: <br>
	 * <ul>
	 * <li>wTeaUndesiredTimeslotPenalty <br>
	 * Desc : Penalty für "unerwünschte-Slots" einzelner Lehrkräfte.
	 * <li>wTeaGeneralTimeslotPenalty<br>
	 * Desc : Penalty für strafbare Zeitslots einzelner Lehrkräfte.
	 * <li>wTeaNonSuccessionalTimeslotPenalty<br>
	 * Desc : Penalty für Berechnung der nicht aufeinander-folgenden Slots.
	 * <li>wTeaMaxDaysPenalty <br>
	 * Desc : Penalty für nicht eingehaltene Anzahl an Unterrichtstagen.
	 * <li>wTeaSequencedDaysPenalty<br>
	 * Desc : Penalty für nicht auf einander-folgenden Tage gelegte Unterrichtstage.
	 * <li>wTeaStandardDeviationPenalty <br>
	 * Desc : Penalty für zu hohe Standardabweichung von f + g im Zusammenhang mit
	 * Lehrkräften .
	 * <li>wManBlockLectureGeneralTimeslotPenalty<br>
	 * Desc : Penalty für strafbare Zeitslots von Pflicht-CS-Blöcken in Bezug auf
	 * Vorlesungen.
	 * <li>wManBlockNonSuccessionalTimeslotPenalty<br>
	 * Desc : Penalty für nicht aufeinander-folgende Slots von Pflicht-CS-Blöcken.
	 * <li>wManBlockSingleGroupForDayPenalty<br>
	 * Desc : Penalty, falls an einem Tag nur ein Pflicht-CS-Block in Aktion ist.
	 * <li>wManBlockSingleActivityForDayPenalty<br>
	 * Desc : Penalty für Pflicht-CS-Blöcke, an denen nur eine Aktion an einem Tag
	 * stattfindet.
	 * <li>wManBlockStandardDeviationPenalty <br>
	 * Desc : Penalty für zu hohe Standardabweichung von Pflicht-CS-Blöcken.
	 * <li>wOptBlockLectureGeneralTimeslotPenalty<br>
	 * Desc : Penalty für strafbare Zeitslots von optionalen CS-Blöcken in Bezug auf
	 * Vorlesungen .
	 * <li>wOptBlockNonSuccessionalTimeslotPenalty<br>
	 * Desc : Penalty für nicht aufeinander-folgende Slots von optionalen CS-Blöcken.
	 * <li>wOptBlockSingleGroupForDayPenalty<br>
	 * Desc : Penalty, falls an einem Tag nur ein optionaler CS-Block in Aktion ist.
	 * <li>wOptBlockSingleActivityForDayPenalty<br>
	 * Desc : Penalty für optionale CS-Blöcke, an denen nur eine Aktion an einem Tag
	 * stattfindet.
	 * <li>wOptBlockStandardDeviationPenalty <br>
	 * Desc : Penalty für zu hohe Standardabweichung von optionalen CS-Blöcken.
	 * <li>wRoomGeneralRoomPenalty <br>
	 * Desc : Pnealty für generelles strafbares Verhalten einer Raumbelegung.
	 * <li>wRoomFreeCapacitiyStandardDeviationPenalty<br>
	 * Desc : Penalty für zu hohe Standardabweichung von den freien Plätzen in den
	 * Räumen.
	 * <li>wPresetNotRegardedPenalty <br>
	 * Desc : Penalty für nicht erfüllte Vorgaben in Bezug auf Pre-Scheduling.
	 * <li>wOptCSCCollisionsPenalty <br>
	 * Desc : Penalty für Aktionen, die bei optionalen CS-Blöcken in den selben Slot
	 * fallen.
	 * <li>wModuleActivityArrangementPenalty <br>
	 * Desc : Penalty für Übungen eines Moduls, die teils vor, teils nach der
	 * dazugehörigen Vorlesung liegen.
	 * <li>wModuleExerciseNotSequencedPenalty <br>
	 * Desc : Penalty f&uuml;r Übungen eines Moduls, die nicht auf aufeinander-folgende
	 * Tage fallen.
	 * </ul>
	 * 
	 * @param p
	 *            Das Projekt ({@link IProject}).
	 * @param t
	 *            Der Stundenplan ({@link ITimetable}).
	 * @param numberationStorage
	 *            Ein Numberation Storage Objekt, das Timeslots, Rooms, Teachers,
	 *            Activities etc. numeriert haben sollte.
	 * @param upperBound
	 *            Eine Schranke. Sobald überschritten wurde, kann die Methode
	 *            normalerweise abgebrochen werden. Es ist ggf. nicht gewährleistet, dass
	 *            die Strafe vollständig berechnet wurde.
	 * @return Penalty double Zahl, der Gesamtwert der Zielfunktion bzw. die neue
	 *         Bewertung des Toplans
	 * @throws IllegalArgumentException
	 *             Falls <code>p == null || t == null || numberationStorage == null ||
	 *             upperBound &lt; 0</code>
	 */
	public static final double evaluate(final IProject p, final int[][] t,
			final NumberationStorage numberationStorage, final double upperBound) {
		if (p == null)
			throw new IllegalArgumentException("übergebenes Projekt ist null");
		if (t == null)
			throw new IllegalArgumentException("übergebener Stundenplan ist null");
		if (numberationStorage == null)
			throw new IllegalArgumentException(
					"übergebenes NumberationStorage-Objekt ist null");
		if (upperBound < 0)
			throw new IllegalArgumentException("upperBound muss größer oder gleich 0 sein");

		int maxCardinalityOfSeBlocks = 0;
		int maxCardinalityOfSeOptBlocks = 0;
		int members = 0;

		/*
		 * START. Numeriere einige wichtige Klassen. Gehe alle CS durch und bestimme
		 * Studentenanzahl und Numerierung der SE-Blöcke.
		 */

		final Numberation<IActivity> numbActivities =
				numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class,
						p.getCourseActivities());
		final Numberation<ITeacher> numbTeachers =
				numberationStorage.getNumberationAndCreateIfNotExists(ITeacher.class, p.getTeachers());
		final Numberation<ITimeslot> numbTimeslots =
				numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, p.getTimeslots());
		final Numberation<ICSC> numbCSCs =
				numberationStorage.getNumberationAndCreateIfNotExists(ICSC.class, p.getCSC());
		final Numberation<IModule> numbModules =
				numberationStorage.getNumberationAndCreateIfNotExists(IModule.class, p.getModules());
		final Numberation<IRoom> numbRooms =
				numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, p.getRooms());

		// Block numberings are kept per CSC for mandatory blocks, and per CSC and module for
		// optional ones. An optional block's index v is only unique within its CSC and module.
		final Numberation[] numbManBlocksPerCSC = new Numberation[numbCSCs.size()];
		final Numberation[][] numbOptBlocksPerCSCPerModule =
				new Numberation[numbCSCs.size()][numbModules.size()];

		Iterator<? extends IOptionalCSCPreferences> iterOcscp;

		for (int i = 0; i < numbCSCs.size(); i++) {
			final ICSC currentCSC = numbCSCs.getT(i);

			// members sums the student counts of all CSCs. It is the denominator of the
			// teacher-to-student ratio.
			members += currentCSC.getMembers();

			final Numberation<IBlock> currentNumbManBlocks =
					new Numberation<IBlock>(currentCSC.getMandatoryCSCPreferences()
							.getBlocks());
			numbManBlocksPerCSC[i] = currentNumbManBlocks;
			if (currentNumbManBlocks.size() > maxCardinalityOfSeBlocks)
				maxCardinalityOfSeBlocks = currentNumbManBlocks.size();

			// Gehe Module durch.
			final Collection<? extends IOptionalCSCPreferences> ocscpList =
					currentCSC.getOptionalCSCPreferences();

			iterOcscp = ocscpList.iterator();
			while (iterOcscp.hasNext()) {
				final IOptionalCSCPreferences ocscp = iterOcscp.next();

				final Numberation<IBlock> currentNumbOptBlocks =
						new Numberation<IBlock>(ocscp.getBlocks());
				// The slot is indexed by module number. Two optional preference entries of one CSC
				// with the same module would replace each other here.
				numbOptBlocksPerCSCPerModule[i][numbModules.getIDAsInt(ocscp.getModule())] =
						currentNumbOptBlocks;

				// The array widths below use these maxima, so every block index fits in the
				// per-block arrays for every CSC.
				if (currentNumbOptBlocks.size() > maxCardinalityOfSeOptBlocks)
					maxCardinalityOfSeOptBlocks = currentNumbOptBlocks.size();
			}
		}

		/*
		 * ENDE. Numeriere einige wichtige Klassen. Gehe alle CS durch und bestimme
		 * Studentenanzahl und Numerierung der SE-Blöcke.
		 */

		/*
		 * START. Initialisieren. Im Folgenden benutzte Hilfsvariablen.
		 */
		final int sm = numbCSCs.size(); // Anzahl CS-Obj.
		final int mo = numbModules.size(); // Anzahl Module
		final int ts = numbTimeslots.size(); // Anzahl Zeitslots
		final int te = numbTeachers.size(); // Anzahl Lehrer

		// Hilfsvariablen für Lehrer-Restriktionen.
		final int[][][] teacherUsedTsPerDay = new int[3][7][te];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslot an einem Tag
		final double[] teacherNumberOfRestrictions = new double[te];
		final boolean[] teacherNumberOfRestrictionsCalculated = new boolean[te];
		final int[] teacherNumberOfActivities = new int[te];
		final boolean[] teacherInUse = new boolean[te];
		final double[] teacherTotalPenalty = new double[te];

		// Hilfsvariablen für SE-Blöcke. ("ManBlocks")
		final int[][][][] manBlockUsedTsPerDayPerCSC =
				new int[3][7][sm][maxCardinalityOfSeBlocks];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslots an einem Tag
		final double[][] avgPenPerCapitaOfManBlock =
				new double[sm][maxCardinalityOfSeBlocks];

		// Hilfsvariablen für optionale Blöcke. ("OptBlocks")
		final double[][] sumOfAvgPenPerCapitaOfOptBlocks = new double[sm][mo];
		final int[][][][][] optBlockUsedTsPerDayPerModPerCSC =
				new int[3][7][sm][mo][maxCardinalityOfSeOptBlocks];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslot an einem Tag
		final boolean[][] usedManBlockAlreadyCounted =
				new boolean[sm][maxCardinalityOfSeBlocks];
		final int[] numberOfUsedManBlocksPerCSC = new int[sm];
		final boolean[][][] usedOptBlockAlreadyCounted =
				new boolean[sm][mo][maxCardinalityOfSeOptBlocks];
		final int[][] numberOfUsedOptBlocksPerCSCPerModule = new int[sm][mo];
		final boolean[][] usedOptModuleAlreadyCounted = new boolean[sm][mo];
		final int[] numberOfUsedOptModulesPerCSC = new int[sm];

		// Hilfsvariablen für Module. ("MO")
		final int[][] moActivityArr = new int[2][mo];
		// 0 := Anzahl Übungen eines Moduls, die vor der Vorlesung liegen
		// 1 := Anzahl Übungen eines Moduls, die nicht vor der Vorlesung liegen

		final boolean[][] exActivityArrPerModule = new boolean[7][mo];
		final int[][] exActivityArrPerModuleData = new int[3][mo];
		// speichere, ob Übungen bereits schon bei einem bestimmten Tag gelegen ist

		// 0 := minimaler Tag
		// 1 := maximaler Tag
		// 2 := Anzahl der Tage.

		// Hilfsvariablen für optionale CS-Blöcke. ("OS")
		final int[][][] numOfDiffAcPerTsPerOptModOfCSC = new int[sm][mo][ts];

		// Hilfsvariablen für Räume. ("OR")
		int cardinalityOfR = 0;
		int numberOfUsedTeachers = 0;
		int d = 0;
		int sumOfFreeRoomCapacities = 0;
		int sumOfFreeRoomCapacitiesSquare = 0;
		double totalPenalty = 0.0d;

		// Hilfsvariablen für benutzte "f und g Techniken"
		double fracTeachersStudents = 0.0d;
		// c scales the restriction-based part f against the per-activity part g in f + g.
		double c = 10;

		// Hilfsvariablen für die Hauptschleife
		IActivity currentActivity;
		IRoom currentRoom;
		ITimeslot currentTimeslot;
		int actNum;
		int dayia;
		int tia;
		final Collection<? extends IDay> collDays = p.getDays();
		final Iterator<? extends IDay> iterDays = collDays.iterator();

		// d counts only days that have timeslots. It is the divisor for timeslots per day in the
		// restriction count.
		while (iterDays.hasNext())
			if (iterDays.next().getTimeslots().size() > 0)
				d++;

		// fracTeachersStudents = |Lehrer| / |Studenten|, falls beides größer 0, sonst 1
		if (members > 0 && te > 0)
			fracTeachersStudents = (double) te / (double) members;
		else
			fracTeachersStudents = 1.0d;

		// Vorprüfungen:

		// Enthält der Stundenplan keine Aktionen?
		if (t[0].length == 0)
			return 0.0;
		/*
		 * ENDE. Initialisieren. Im Folgenden benutzte Hilfsvariablen.
		 */

		/*
		 * START: Hauptschleife. Gehe alle Aktionen im Stundenplan t durch.
		 */
		for (actNum = 0; actNum < t[0].length; actNum++) {
			// Falls actNum keinem timeslot zugewiesen ist, mach weiter mit der
			// nächsten
			// Aktion
			if (t[0][actNum] == FeasibilityCheckingFunction.NO_TIMESLOT)
				continue;

			// The activity is found by its column number, so column order must follow the activity
			// numbering.
			currentActivity = numbActivities.getT(actNum);
			// -2 in der Raumtabelle: kein Raum zugewiesen
			currentRoom =
					t[1][actNum] == FeasibilityCheckingFunction.NO_ROOM ? null
							: numbRooms.getT(t[1][actNum]);
			currentTimeslot = numbTimeslots.getT(t[0][actNum]);

			// Days are 1-based in the data, and every per-day array has 7 entries, so getDay()
			// must lie in 1..7.
			dayia = currentTimeslot.getDay() - 1;
			tia = t[0][actNum];

			/*
			 * START: Bestimme Penalty, die aufgrund von Lehrkraft - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */
			for (final ITeacher currentTeacher : currentActivity.getTeachers()) {

				// j := numeriertes Lehrkraft-Objekt
				final int j = numbTeachers.getIDAsInt(currentTeacher);

				// Penalty für unerwünschte Zeitslots.
				if (currentTeacher.getTimeslotsUndesired().contains(currentTimeslot)) {
					teacherTotalPenalty[j] += Config.wTeaUndesiredTimeslotPenalty.getValue();
					totalPenalty += Config.wTeaUndesiredTimeslotPenalty.getValue();

					// Benutze Schranke
					if (totalPenalty > upperBound)
						return totalPenalty;
				}

				// Penalty für strafbare Zeitslots.
				teacherTotalPenalty[j] +=
						currentTimeslot.getPenalty() * Config.wTeaGeneralTimeslotPenalty.getValue();

				totalPenalty +=
						currentTimeslot.getPenalty() * Config.wTeaGeneralTimeslotPenalty.getValue();

				// Benutze Schranke
				if (totalPenalty > upperBound)
					return totalPenalty;

				// Only teachers with at least one placed activity enter the day and deviation
				// statistics.
				teacherInUse[j] = true;

				// The restriction count depends only on the teacher and the project, so it is
				// computed once per teacher.
				if (!teacherNumberOfRestrictionsCalculated[j]) {
					final double si = currentTeacher.getDaysSequenced() ? 1.5d : 1d;

					// gMD is the number of schooldays the teacher is asked to leave free. It is d
					// - maxDays when the limit lies in 1..d, and 0 otherwise. For example, d = 5
					// and maxDays = 3 give 2.
					final int gMD =
							currentTeacher.getMaxDaysPerWeek() > 0
									&& currentTeacher.getMaxDaysPerWeek() <= d ? d
									- currentTeacher.getMaxDaysPerWeek()
									: 0;

					// Vorberechnung
					teacherNumberOfRestrictions[j] =
							currentTeacher.getTimeslotsUndesired().size()
									+ currentTeacher.getTimeslotsForbidden().size() + si * gMD
									* (ts / d);

					teacherNumberOfRestrictionsCalculated[j] = true;
				}

				teacherNumberOfActivities[j]++;

				// A count of 0 marks a day without a slot so far. The first hit sets both the
				// minimum and the maximum to this slot.
				if (teacherUsedTsPerDay[2][dayia][j] == 0) {
					teacherUsedTsPerDay[0][dayia][j] = tia;
					teacherUsedTsPerDay[1][dayia][j] = tia;
				} else {
					// Minimum and maximum are found with the timeslot's compareTo, but indices are
					// stored. The gap formula later subtracts these indices, so their order must
					// match compareTo.
					if (currentTimeslot.compareTo(numbTimeslots
							.getT(teacherUsedTsPerDay[0][dayia][j])) < 0)
						teacherUsedTsPerDay[0][dayia][j] = tia;
					else if (currentTimeslot.compareTo(numbTimeslots
							.getT(teacherUsedTsPerDay[1][dayia][j])) > 0)
						teacherUsedTsPerDay[1][dayia][j] = tia;
				}

				teacherUsedTsPerDay[2][dayia][j]++;
			}
			/*
			 * ENDE: Bestimme Penalty, die aufgrund von Lehrkraft - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			/*
			 * START: Bestimme Penalty, die aufgrund von Raum - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			if (currentRoom != null) {
				// Bekannte Penalty für Raum-Belegung
				totalPenalty += currentRoom.getPenalty() * Config.wRoomGeneralRoomPenalty.getValue();

				// Bound checks follow each addition so that the returned value is already over the
				// bound.
				if (totalPenalty > upperBound)
					return totalPenalty;
			}

			// Frage ab, ob es sich um ein Tutorium handelt.
			if (currentRoom != null && !(currentActivity.getCourse() instanceof ITutorial)) {
				cardinalityOfR++;

				final int courseSize = currentActivity.getCourse().getSize();
				final int freeRoomCapacity = currentRoom.getCapacity() - courseSize;

				sumOfFreeRoomCapacities += freeRoomCapacity;
				sumOfFreeRoomCapacitiesSquare += freeRoomCapacity * freeRoomCapacity;
			}
			/*
			 * ENDE: Bestimme Penalty, die aufgrund von Raum - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			/*
			 * START: Bestimme Penalty, die in Bezug auf die Räume und Zeitslots in den
			 * Vorgaben benötigt wird.
			 */

			// falls Vorgaben und Timeslot nicht erfüllt wurden.
			if (!currentActivity.getTimeslotsDesired().isEmpty()
					&& !currentActivity.getTimeslotsDesired().contains(currentTimeslot)) {
				// A preset is unmet when a desired list exists and the slot or room is not in it.
				// An empty list means no wish, never a violation.
				totalPenalty += Config.wPresetNotRegardedPenalty.getValue();

				if (totalPenalty > upperBound)
					return totalPenalty;
			}

			// falls Vorgaben und Raum nicht erfüllt wurden.
			if (currentRoom != null && !currentActivity.getRoomsDesired().isEmpty()
					&& !currentActivity.getRoomsDesired().contains(currentRoom)) {
				totalPenalty += Config.wPresetNotRegardedPenalty.getValue();

				if (totalPenalty > upperBound)
					return totalPenalty;
			}
			/*
			 * ENDE: Bestimme Penalty, die in Bezug auf die Räume und Zeitslots in den
			 * Vorgaben benötigt wird.
			 */

			/*
			 * START. Bestimme Penaltys im Zusammenhang mit den SE-Blöcken und den
			 * Anzahlen an Studenten.
			 */
			final IModule currentModule = currentActivity.getCourse().getModule();
			final int k = numbModules.getIDAsInt(currentModule);

			// Hole Zeitslot der Vorlesung, falls das Modul genau eine Vorlesung hat.
			if (currentActivity.getCourse() instanceof IExercise
					&& currentModule.getLectureActivities().size() == 1) {
				final IActivity theOneLectureActivityOfCurrentModule =
						(IActivity) currentModule.getLectureActivities().toArray()[0];
				final int lectureNum = numbActivities.getIDAsInt(theOneLectureActivityOfCurrentModule);

				if (t[0][lectureNum] != FeasibilityCheckingFunction.NO_TIMESLOT) {
					if (currentTimeslot.compareTo(numbTimeslots
							.getT(t[0][lectureNum])) < 0)
						moActivityArr[0][k]++;
					else
						moActivityArr[1][k]++;
				}
			}

			// The per-day flag makes the day statistics count distinct days, not exercises. Two
			// exercises on Tuesday count as one day.
			if (currentActivity.getCourse() instanceof IExercise
					&& !exActivityArrPerModule[dayia][k]) {
				if (exActivityArrPerModuleData[2][k] == 0) {
					exActivityArrPerModuleData[0][k] = dayia;
					exActivityArrPerModuleData[1][k] = dayia;
				} else {
					if (dayia < exActivityArrPerModuleData[0][k])
						exActivityArrPerModuleData[0][k] = dayia;
					else if (dayia > exActivityArrPerModuleData[1][k])
						exActivityArrPerModuleData[1][k] = dayia;
				}

				exActivityArrPerModuleData[2][k]++;

				exActivityArrPerModule[dayia][k] = true;
			}

			// This is reset for every activity. An activity that covers several optional blocks of
			// the same CSC is counted only once for that CSC and slot, under the module of the
			// first such block met.
			final boolean[] optionalBlockOfCSCInThisActivity = new boolean[sm];

			// Wo liegt die Activity in Bezug zu Blöcken und Studenten.
			for (final IBlock currentBlock : currentActivity.getCourse().getBlocks()) {

				// q := CS-Index
				final int q = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());

				final int currentBlockSize = currentBlock.getSize();

				// Nature 2: Pflicht-CS-Block
				if (currentBlock.getNature() == IBlock.PF) {

					// v := SE-Blocknummer
					final int v = numbManBlocksPerCSC[q].getIDAsInt(currentBlock);

					// This counts each mandatory block only once, however many activities it has.
					// The count is the divisor of the standard deviation later.
					if (!usedManBlockAlreadyCounted[q][v]) {
						numberOfUsedManBlocksPerCSC[q]++;

						usedManBlockAlreadyCounted[q][v] = true;
					}

					// The lecture timeslot penalty is charged per block, scaled by block size. The
					// per-capita figure omits the size, so blocks of different sizes can be
					// compared in the deviation.
					if (currentActivity.getCourse() instanceof ILecture) {
						// PENALTY LECTURE GENERALTIMESLOT
						totalPenalty +=
								currentTimeslot.getPenalty() * currentBlockSize
										* fracTeachersStudents
										* Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

						// berechne Durchschnittliche Penalty pro Kopf
						avgPenPerCapitaOfManBlock[q][v] +=
								currentTimeslot.getPenalty() * fracTeachersStudents
										* Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

						if (totalPenalty > upperBound)
							return totalPenalty;
					}

					if (manBlockUsedTsPerDayPerCSC[2][dayia][q][v] == 0) {
						manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
						manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					} else {
						if (currentTimeslot.compareTo(numbTimeslots
								.getT(manBlockUsedTsPerDayPerCSC[0][dayia][q][v])) < 0)
							manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
						else if (currentTimeslot.compareTo(numbTimeslots
								.getT(manBlockUsedTsPerDayPerCSC[1][dayia][q][v])) > 0)
							manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					}

					manBlockUsedTsPerDayPerCSC[2][dayia][q][v]++;
				}

				else {
					// Optionaler CS-Block

					final int blModule =
							numbModules.getIDAsInt(currentBlock.getModule());

					// v := SE-Blocknummer
					final int v =
							numbOptBlocksPerCSCPerModule[q][blModule].getIDAsInt(currentBlock);

					if (!usedOptBlockAlreadyCounted[q][blModule][v]) {
						numberOfUsedOptBlocksPerCSCPerModule[q][blModule]++;

						usedOptBlockAlreadyCounted[q][blModule][v] = true;
					}

					// numberOfUsedOptModulesPerCSC counts the distinct modules with at least one
					// used optional block. It is the divisor for the optional-block deviation.
					if (!usedOptModuleAlreadyCounted[q][blModule]) {
						numberOfUsedOptModulesPerCSC[q]++;

						usedOptModuleAlreadyCounted[q][blModule] = true;
					}

					if (currentActivity.getCourse() instanceof ILecture) {
						// PENALTY LECTURE GENERALTIMESLOT
						totalPenalty +=
								currentTimeslot.getPenalty() * currentBlockSize
										* fracTeachersStudents
										* Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();

						// berechne Durchschnittliche Penalty pro Kopf
						sumOfAvgPenPerCapitaOfOptBlocks[q][blModule] +=
								currentTimeslot.getPenalty() * fracTeachersStudents
										* Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();

						if (totalPenalty > upperBound)
							return totalPenalty;
					}

					if (optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v] == 0) {
						optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
						optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					} else {
						if (currentTimeslot.compareTo(numbTimeslots
								.getT(optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v])) < 0)
							optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
						else if (currentTimeslot.compareTo(numbTimeslots
								.getT(optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v])) > 0)
							optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					}

					optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v]++;

					// global
					if (!optionalBlockOfCSCInThisActivity[q]) {
						optionalBlockOfCSCInThisActivity[q] = true;

						// This feeds the collision term in the CSC loop: activities per CSC,
						// module and timeslot.
						numOfDiffAcPerTsPerOptModOfCSC[q][blModule][tia]++;
					}
				} // if optional block
			} // foreach currentBlock
		} // for t
		/* ENDE: Hauptschleife. Gehe alle Aktionen im Stundenplan t durch. */

		/*
		 * START: Nebenschleife: Gehe alle CS-Objekte durch.
		 */
		for (int i = 0; i < numbCSCs.size(); i++) {
			final Set<? extends IBlock> seBlocksOfCSC =
					numbCSCs.getT(i).getMandatoryCSCPreferences().getBlocks();

			int numberOfManBlocksAtThisDay;
			int v;

			// Gehe alle Tag durch
			for (int day = 0; day < 7; day++) {
				numberOfManBlocksAtThisDay = 0;
				int theOneManBlockNum = -1;
				int theOneManBlockSize = -1;

				// A mandatory block on a given day pays either the gap penalty (used slots differ)
				// or the single-activity penalty (all hits in one slot), never both. Several
				// activities in the very same slot still count as a single activity.
				for (final IBlock currentBlock : seBlocksOfCSC) {
					v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);
					final int currentBlockSize = currentBlock.getSize();

					/*
					 * START PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY.
					 */
					if (manBlockUsedTsPerDayPerCSC[2][day][i][v] != 0) {
						// When first and last differ, count is at least 2, so pen is at least 0
						// for consecutive slots. For example, slots 4 and 5 give 5 - 4 - 1 - 0 =
						// 0.
						if (manBlockUsedTsPerDayPerCSC[0][day][i][v] != manBlockUsedTsPerDayPerCSC[1][day][i][v]) {
							// Penalty für nicht aufeinander-folgende Slots
							final double pen =
									manBlockUsedTsPerDayPerCSC[1][day][i][v]
											- manBlockUsedTsPerDayPerCSC[0][day][i][v] - 1
											- (manBlockUsedTsPerDayPerCSC[2][day][i][v] - 2);

							totalPenalty += pen * currentBlockSize * fracTeachersStudents
									* Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();

							avgPenPerCapitaOfManBlock[i][v] +=
									pen * fracTeachersStudents
											* Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();

							if (totalPenalty > upperBound)
								return totalPenalty;
						}

						else {

							// PENALTY: ein SE-Block zu einem Zeitslot pro Tag
							totalPenalty +=
									currentBlockSize * fracTeachersStudents
											* Config.wManBlockSingleActivityForDayPenalty.getValue();

							// berechne Durchschnittliche Penalty pro Kopf
							avgPenPerCapitaOfManBlock[i][v] +=
									fracTeachersStudents
											* Config.wManBlockSingleActivityForDayPenalty.getValue();

							if (totalPenalty > upperBound)
								return totalPenalty;
						}

						// Only meaningful when exactly one block turns up on this day. With more
						// blocks these values hold the last one and are ignored.
						theOneManBlockNum = v;
						theOneManBlockSize = currentBlockSize;

						numberOfManBlocksAtThisDay++;
					}
				} /* ENDE PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY. */

				// PENALTY: Single Group for Day
				if (numberOfManBlocksAtThisDay == 1 && seBlocksOfCSC.size() > 1) {
					totalPenalty +=
							theOneManBlockSize * fracTeachersStudents
									* Config.wManBlockSingleGroupForDayPenalty.getValue();

					avgPenPerCapitaOfManBlock[i][theOneManBlockNum] +=
							fracTeachersStudents
									* Config.wManBlockSingleGroupForDayPenalty.getValue();

					if (totalPenalty > upperBound)
						return totalPenalty;
				}

				int a;
				int numberOfOptBlocksAtThisDay = 0;
				int theOneOptBlockMod = -1;
				int theOneOptBlockSize = -1;
				// This counts all optional blocks of the CSC across modules. The single-group rule
				// below needs more than one.
				int cardinalityOfOptBlocksOfCSC = 0;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					a = numbModules.getIDAsInt(ocscp.getModule());

					for (final IBlock currentBlock : ocscp.getBlocks()) {
						cardinalityOfOptBlocksOfCSC++;

						v = numbOptBlocksPerCSCPerModule[i][a].getIDAsInt(currentBlock);

						final int currentBlockSize = currentBlock.getSize();

						/*
						 * START PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY.
						 */
						if (optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] != 0) {
							if (optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] != optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]) {
								// Penalty für nicht aufeinander-folgende Slots

								final double pen =
										optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]
												- optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] - 1
												- (optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] - 2);

								totalPenalty += pen * currentBlockSize * fracTeachersStudents
										* Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();

								sumOfAvgPenPerCapitaOfOptBlocks[i][a] +=
										pen * fracTeachersStudents
												* Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();

								if (totalPenalty > upperBound)
									return totalPenalty;
							}

							else {

								// PENALTY: ein SE-Block zu einem Zeitslot pro Tag
								totalPenalty +=
										currentBlockSize * fracTeachersStudents
												* Config.wOptBlockSingleActivityForDayPenalty.getValue();

								// berechne Durchschnittliche Penalty pro Kopf
								sumOfAvgPenPerCapitaOfOptBlocks[i][a] +=
										fracTeachersStudents
												* Config.wOptBlockSingleActivityForDayPenalty.getValue();

								if (totalPenalty > upperBound)
									return totalPenalty;
							}

							theOneOptBlockMod = a;
							theOneOptBlockSize = currentBlockSize;

							numberOfOptBlocksAtThisDay++;
						}
					} /*
					 * ENDE PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY
					 * (OPTIONAL).
					 */
				}

				// PENALTY: Single Group for Day (optional)
				if (numberOfOptBlocksAtThisDay == 1
						&& cardinalityOfOptBlocksOfCSC > 1) {
					totalPenalty +=
							theOneOptBlockSize * fracTeachersStudents
									* Config.wOptBlockSingleGroupForDayPenalty.getValue();

					sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] +=
							fracTeachersStudents
									* Config.wOptBlockSingleGroupForDayPenalty.getValue();

					if (totalPenalty > upperBound)
						return totalPenalty;
				}
			}

			/*
			 * START PENALTY: Berechne Standardabweichung bei Mandatory Blöcken.
			 */
			if (numberOfUsedManBlocksPerCSC[i] > 0) {
				double sumOfAvgPenPerCapita = 0.0;
				double sumOfAvgPenPerCapitaSquare = 0.0;

				for (final IBlock currentBlock : seBlocksOfCSC) {
					v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);

					sumOfAvgPenPerCapita += avgPenPerCapitaOfManBlock[i][v];
					sumOfAvgPenPerCapitaSquare +=
							Math.pow(avgPenPerCapitaOfManBlock[i][v], 2d);
				}

				// This is the population standard deviation computed as sqrt(E[x^2] - E[x]^2). For
				// example, per-capita values 1 and 3 give sqrt(10/2 - 2^2) = 1. Rounding can push
				// the radicand slightly below zero, which makes sqrt return NaN; the NaN check
				// below turns that into 0.
				final double stdDev =
						Math.sqrt(sumOfAvgPenPerCapitaSquare
								/ numberOfUsedManBlocksPerCSC[i]
								- Math.pow(sumOfAvgPenPerCapita
										/ numberOfUsedManBlocksPerCSC[i], 2d))
								* Config.wManBlockStandardDeviationPenalty.getValue();

				// Wenn NaN drin, dann hau 0 rein
				totalPenalty += Double.isNaN(stdDev) ? 0.0d : stdDev;

				if (totalPenalty > upperBound)
					return totalPenalty;
			}
			/* ENDE. Berechne Standardabweichung bei Mandatory Blöcken. */

			/*
			 * START PENALTY: Berechne Standardabweichung bei optionalen Blöcken.
			 */
			if (numberOfUsedOptModulesPerCSC[i] > 0) {
				double sumOfAvgPenPerCapitaOfModule = 0.0;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0.0;
				int a;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					a = numbModules.getIDAsInt(ocscp.getModule());

					// frac is the mean per-capita penalty of the module's used optional blocks.
					// The deviation then runs across modules.
					if (numberOfUsedOptBlocksPerCSCPerModule[i][a] == 0)
						continue;
					final double frac =
							sumOfAvgPenPerCapitaOfOptBlocks[i][a]
									/ numberOfUsedOptBlocksPerCSCPerModule[i][a];

					sumOfAvgPenPerCapitaOfModule += frac;
					sumOfAvgPenPerCapitaOfModuleSquare += Math.pow(frac, 2d);
				}

				final double stdDev =
						Math.sqrt(sumOfAvgPenPerCapitaOfModuleSquare
								/ numberOfUsedOptModulesPerCSC[i]
								- Math.pow(sumOfAvgPenPerCapitaOfModule
										/ numberOfUsedOptModulesPerCSC[i], 2d))
								* Config.wOptBlockStandardDeviationPenalty.getValue();

				// Wenn NaN drin, dann hau 0 rein
				totalPenalty += Double.isNaN(stdDev) ? 0.0d : stdDev;

				if (totalPenalty > upperBound)
					return totalPenalty;
			}
			/* ENDE. Berechne Standardabweichung bei optionalen Blöcken. */

			// Kollisionen von optionalen CS-Blöcken je Zeitslot
			for (int slot = 0; slot < ts; slot++) {
				int sum = 0;
				int count;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					final int a = numbModules.getIDAsInt(ocscp.getModule());
					count = numOfDiffAcPerTsPerOptModOfCSC[i][a][slot];

					// Adding sum * count before sum grows counts every pair of activities in
					// different optional modules of this CSC that share the slot. For example,
					// per-module counts 2, 1 and 3 give 0*2 + 2*1 + 3*3 = 11 pairs. Pairs within
					// the same module never count.
					totalPenalty += sum * count * Config.wOptCSCCollisionsPenalty.getValue();

					if (totalPenalty > upperBound)
						return totalPenalty;

					sum += count;
				}
			}

		} // for i

		/*
		 * ENDE: Nebenschleife. Gehe alle CS-Objekte durch.
		 */

		/*
		 * START: Vorbereitung für Penalty für Lehrkräfte. Gehe alle Lehrkräfte durch und
		 * prüfe auf Verletzung der Restriktionen.
		 */
		double sumOfFPlusG = 0.0d;
		double sumOfFPlusGSquare = 0.0d;

		int firstUsedDay;
		int lastUsedDay;
		int numberOfUsedDays;
		double nonSuccTsPen;
		double maxDaysPen;

		for (int j = 0; j < te; j++) {
			if (teacherInUse[j]) {

				final ITeacher currentTeacher = numbTeachers.getT(j);

				numberOfUsedTeachers++;

				// firstUsedDay = -1 marks that no day is found yet. lastUsedDay is only read when
				// at least one day was found, because teacherInUse implies one slot.
				firstUsedDay = -1;
				lastUsedDay = 0;
				numberOfUsedDays = 0;

				for (int i = 0; i < 7; i++) {
					if (teacherUsedTsPerDay[2][i][j] != 0) {
						if (teacherUsedTsPerDay[0][i][j] != teacherUsedTsPerDay[1][i][j]) {
							nonSuccTsPen =
									teacherUsedTsPerDay[1][i][j] - teacherUsedTsPerDay[0][i][j] - 1
											- (teacherUsedTsPerDay[2][i][j] - 2);

							nonSuccTsPen *= Config.wTeaNonSuccessionalTimeslotPenalty.getValue();

							teacherTotalPenalty[j] += nonSuccTsPen;
							totalPenalty += nonSuccTsPen;

							if (totalPenalty > upperBound)
								return totalPenalty;
						}

						if (firstUsedDay == -1)
							firstUsedDay = i;
						lastUsedDay = i;

						numberOfUsedDays++;
					}
				}

				final int maxDays = currentTeacher.getMaxDaysPerWeek();

				// A maxDays value of 0 or less means no limit; then neither the day-count nor the
				// sequence penalty applies.
				if (maxDays > 0) {
					if (maxDays < numberOfUsedDays) {
						maxDaysPen =
								(numberOfUsedDays - maxDays)
										* Config.wTeaMaxDaysPenalty.getValue();

						teacherTotalPenalty[j] += maxDaysPen;
						totalPenalty += maxDaysPen;

						if (totalPenalty > upperBound)
							return totalPenalty;
					}

					// The sequence penalty uses the same gap formula on days. Days 0, 1 and 4 give
					// 4 - 0 - 1 - 1 = 2 empty days in between.
					if (currentTeacher.getDaysSequenced() && firstUsedDay != lastUsedDay) {
						final double seqDaysPen =
								(lastUsedDay - firstUsedDay - 1 - (numberOfUsedDays - 2))
										* Config.wTeaSequencedDaysPenalty.getValue();

						teacherTotalPenalty[j] += seqDaysPen;
						totalPenalty += seqDaysPen;

						if (totalPenalty > upperBound)
							return totalPenalty;
					}
				}

				// Berechne f + g
				double fPlusG;
				// f + g relates the teacher's penalty to the number of restrictions (scaled by c =
				// 10) and to the number of activities. For example, a penalty of 8 with 4
				// restrictions and 2 activities gives 8/4*10 + 8/2 = 24. With no restrictions, the
				// raw penalty stands in for f. teacherNumberOfActivities is at least 1 here,
				// because teacherInUse is only set together with an increment.
				if (teacherNumberOfRestrictions[j] == 0.0d)
					fPlusG =
							teacherTotalPenalty[j] + teacherTotalPenalty[j]
									/ teacherNumberOfActivities[j];
				else
					fPlusG =
							teacherTotalPenalty[j] / teacherNumberOfRestrictions[j]
									* c + teacherTotalPenalty[j] / teacherNumberOfActivities[j];

				sumOfFPlusG += fPlusG;
				sumOfFPlusGSquare += Math.pow(fPlusG, 2d);
			}
		}
		/*
		 * ENDE: Vorbereitung für Penalty für Lehrkräfte.
		 */

		// Standardabweichung
		double teaStdDev =
				numberOfUsedTeachers == 0 ? 0.0d : Math.sqrt(sumOfFPlusGSquare
						/ numberOfUsedTeachers
						- Math.pow(sumOfFPlusG / numberOfUsedTeachers, 2d));
		// Wenn NaN drin, dann hau 0 rein
		teaStdDev = Double.isNaN(teaStdDev) ? 0.0d : teaStdDev;

		// The spread of f + g is multiplied by the number of teachers in use, so the term grows
		// with staff size as well as with unevenness.
		totalPenalty +=
				teaStdDev * numberOfUsedTeachers
						* Config.wTeaStandardDeviationPenalty.getValue();

		if (totalPenalty > upperBound)
			return totalPenalty;

		/*
		 * START: Vorbereitung für Penalty für Räume.
		 */
		if (cardinalityOfR == 0)
			totalPenalty += 0d;
		else {
			// Spread of free seats per assignment. For example, free capacities 10 and 30 give
			// sqrt(500 - 400) = 10 before weighting.
			final double stdDev =
					Math
							.sqrt(((double) sumOfFreeRoomCapacitiesSquare / (double) cardinalityOfR)
									- Math.pow(((double) sumOfFreeRoomCapacities / (double) cardinalityOfR),
											2d))
							* Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();

			totalPenalty += Double.isNaN(stdDev) ? 0.0d : stdDev;
		}

		if (totalPenalty > upperBound)
			return totalPenalty;
		/*
		 * ENDE: Vorbereitung für Penalty für Räume.
		 */

		/*
		 * START: Vorbereitung für Penalty für Module.
		 */
		for (int a = 0; a < mo; a++) {
			// The arrangement penalty is the smaller side. For example, 3 exercises before and 1
			// after the lecture give 1, meaning one exercise would have to move to put all on one
			// side.
			totalPenalty +=
					Math.min(moActivityArr[0][a], moActivityArr[1][a])
							* Config.wModuleActivityArrangementPenalty.getValue();
			if (totalPenalty > upperBound)
				return totalPenalty;

			// Übungen nicht hintereinander
			if (exActivityArrPerModuleData[0][a] != exActivityArrPerModuleData[1][a]) {
				totalPenalty +=
						(exActivityArrPerModuleData[1][a] - exActivityArrPerModuleData[0][a]
								- 1 - (exActivityArrPerModuleData[2][a] - 2))
								* Config.wModuleExerciseNotSequencedPenalty.getValue();
				if (totalPenalty > upperBound)
					return totalPenalty;
			}
		}
		/*
		 * ENDE: Vorbereitung für Penalty für Module.
		 */

		if (AlgorithmComponent.isDebug() && totalPenalty < 0.0)
			throw new RuntimeException("Fehler in Eval-Func: penalty = " + totalPenalty);

		return totalPenalty;
	}

	/**
	 * Berechnet die Strafe des Stundenplans vollständig und baut einen Baum mit den
	 * einzelnen Teilstrafen auf.
	 * 
	 * @param p
	 *            Das Projekt ({@link IProject}).
	 * @param t
	 *            Der Stundenplan ({@link ITimetable}).
	 * @return Gesamtstrafe und Strafbaum.
	 */
	public final IEvaluationFunctionResult evaluateAndCreatePenaltyTree(final IProject p,
			final ITimetable t) {
		if (p == null)
			throw new IllegalArgumentException("übergebenes Projekt ist null");
		if (t == null)
			throw new IllegalArgumentException("übergebener Stundenplan ist null");
		// Unlike evaluate, this method requires a feasible timetable and rejects anything else. It
		// also never stops early, so every part is complete.
		if (!isPreconditionFulfilled(p, t))
			throw new IllegalArgumentException("Übergebener Stundenplan ist nicht gültig.");

		int maxCardinalityOfSeBlocks = 0;
		int maxCardinalityOfSeOptBlocks = 0;
		int members = 0;

		/*
		 * START. Numeriere einige wichtige Klassen. Gehe alle CS durch und bestimme
		 * Studentenanzahl und Numerierung der SE-Blöcke.
		 */

		final Numberation<ITeacher> numbTeachers =
				new Numberation<ITeacher>(p.getTeachers());
		final Numberation<ITimeslot> numbTimeslots =
				new Numberation<ITimeslot>(p.getTimeslots());
		final Numberation<ICSC> numbCSCs = new Numberation<ICSC>(p.getCSC());
		final Numberation<IModule> numbModules =
				new Numberation<IModule>(p.getModules());
		final Numberation<IRoom> numbRooms = new Numberation<IRoom>(p.getRooms());

		final Numberation[] numbManBlocksPerCSC = new Numberation[numbCSCs.size()];
		final Numberation[][] numbOptBlocksPerCSCPerModule =
				new Numberation[numbCSCs.size()][numbModules.size()];

		Iterator<? extends IOptionalCSCPreferences> iterOcscp;

		for (int i = 0; i < numbCSCs.size(); i++) {
			final ICSC currentCSC = numbCSCs.getT(i);

			members += currentCSC.getMembers();

			final Numberation<IBlock> currentNumbManBlocks =
					new Numberation<IBlock>(currentCSC.getMandatoryCSCPreferences()
							.getBlocks());
			numbManBlocksPerCSC[i] = currentNumbManBlocks;
			if (currentNumbManBlocks.size() > maxCardinalityOfSeBlocks)
				maxCardinalityOfSeBlocks = currentNumbManBlocks.size();

			// Gehe Module durch.
			final Collection<? extends IOptionalCSCPreferences> ocscpList =
					currentCSC.getOptionalCSCPreferences();

			iterOcscp = ocscpList.iterator();
			while (iterOcscp.hasNext()) {
				final IOptionalCSCPreferences ocscp = iterOcscp.next();

				final Numberation<IBlock> currentNumbOptBlocks =
						new Numberation<IBlock>(ocscp.getBlocks());
				numbOptBlocksPerCSCPerModule[i][numbModules.getIDAsInt(ocscp.getModule())] =
						currentNumbOptBlocks;

				if (currentNumbOptBlocks.size() > maxCardinalityOfSeOptBlocks)
					maxCardinalityOfSeOptBlocks = currentNumbOptBlocks.size();
			}
		}

		/*
		 * ENDE. Numeriere einige wichtige Klassen. Gehe alle CS durch und bestimme
		 * Studentenanzahl und Numerierung der SE-Blöcke.
		 */

		/*
		 * START. Initialisieren. Im Folgenden benutzte Hilfsvariablen.
		 */
		final int sm = numbCSCs.size(); // Anzahl CS-Obj.
		final int mo = numbModules.size(); // Anzahl Module
		// Room count is needed here, unlike in evaluate, because the general room penalty is shown
		// per room.
		final int ro = numbRooms.size();
		final int ts = numbTimeslots.size(); // Anzahl Zeitslots
		final int te = numbTeachers.size(); // Anzahl Lehrer

		// Hilfsvariablen für Penalty-Rückgabe.

		final double[] pTeaUndesiredTimeslotPenalty = new double[te];
		final double[] pTeaGeneralTimeslotPenalty = new double[te];
		final double[] pTeaNonSuccessionalTimeslotPenalty = new double[te];
		final double[] pTeaMaxDaysPenalty = new double[te];
		final double[] pTeaSequencedDaysPenalty = new double[te];
		final double[][] pManBlockLectureGeneralTimeslotPenalty =
				new double[sm][maxCardinalityOfSeBlocks];
		final double[][][] pOptBlockLectureGeneralTimeslotPenalty =
				new double[sm][mo][maxCardinalityOfSeOptBlocks];
		final double[][] pManBlockNonSuccessionalTimeslotPenalty =
				new double[sm][maxCardinalityOfSeBlocks];
		final double[][][] pOptBlockNonSuccessionalTimeslotPenalty =
				new double[sm][mo][maxCardinalityOfSeOptBlocks];
		final double[][] pManBlockSingleGroupForDayPenalty =
				new double[sm][maxCardinalityOfSeBlocks];
		final double[][][] pOptBlockSingleGroupForDayPenalty =
				new double[sm][mo][maxCardinalityOfSeOptBlocks];
		final double[][] pManBlockSingleActivityForDayPenalty =
				new double[sm][maxCardinalityOfSeBlocks];
		final double[][][] pOptBlockSingleActivityForDayPenalty =
				new double[sm][mo][maxCardinalityOfSeOptBlocks];
		final double[] pManBlockStandardDeviationPenalty = new double[sm];
		final double[] pOptBlockStandardDeviationPenalty = new double[sm];
		final double[] pRoomGeneralRoomPenalty = new double[ro];
		final double[] pModuleActivityArrangementPenalty = new double[mo];
		final double[] pModuleExerciseNotSequencedPenalty = new double[mo];
		final double[] pOptCSCCollisionPenalty = new double[sm];

		double pTeaStandardDeviationPenalty = 0.0d;
		double pRoomFreeCapacitiesStandardDeviationPenalty = 0.0d;
		double pPresetNotRegardedPenalty = 0.0d;

		// Hilfsvariablen für Lehrer-Restriktionen.
		final int[][][] teacherUsedTsPerDay = new int[3][7][te];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslot an einem Tag

		final double[] teacherNumberOfRestrictions = new double[te];
		final boolean[] teacherNumberOfRestrictionsCalculated = new boolean[te];
		final int[] teacherNumberOfActivities = new int[te];
		final boolean[] teacherInUse = new boolean[te];
		final double[] teacherTotalPenalty = new double[te];

		// Hilfsvariablen für SE-Blöcke. ("ManBlocks")
		final int[][][][] manBlockUsedTsPerDayPerCSC =
				new int[3][7][sm][maxCardinalityOfSeBlocks];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslots an einem Tag
		final double[][] avgPenPerCapitaOfManBlock =
				new double[sm][maxCardinalityOfSeBlocks];

		// Hilfsvariablen für optionale Blöcke. ("OptBlocks")
		final double[][] sumOfAvgPenPerCapitaOfOptBlocks = new double[sm][mo];
		final int[][][][][] optBlockUsedTsPerDayPerModPerCSC =
				new int[3][7][sm][mo][maxCardinalityOfSeOptBlocks];
		// 0 := erster belegter TimeslotIndex
		// 1 := letzter belegter TimeslotIndex
		// 2 := Anzahl belegter Timeslot an einem Tag
		final boolean[][] usedManBlockAlreadyCounted =
				new boolean[sm][maxCardinalityOfSeBlocks];
		final int[] numberOfUsedManBlocksPerCSC = new int[sm];
		final boolean[][][] usedOptBlockAlreadyCounted =
				new boolean[sm][mo][maxCardinalityOfSeOptBlocks];
		final int[][] numberOfUsedOptBlocksPerCSCPerModule = new int[sm][mo];
		final boolean[][] usedOptModuleAlreadyCounted = new boolean[sm][mo];
		final int[] numberOfUsedOptModulesPerCSC = new int[sm];

		// Hilfsvariablen für Module. ("MO")
		final int[][] moActivityArr = new int[2][mo];
		// 0 := Anzahl Übungen eines Moduls, die vor der Vorlesung liegen
		// 1 := Anzahl Übungen eines Moduls, die nicht vor der Vorlesung liegen
		final boolean[][] exActivityArrPerModule = new boolean[7][mo];
		final int[][] exActivityArrPerModuleData = new int[3][mo];
		// speichere, ob Übungen bereits schon bei einem bestimmten Tag gelegen ist

		// 0 := minimaler Tag
		// 1 := maximaler Tag
		// 2 := Anzahl der Tage.

		// Hilfsvariablen für optionale CS-Blöcke. ("OS")
		final int[][][] numOfDiffAcPerTsPerOptModOfCSC = new int[sm][mo][ts];

		// Hilfsvariablen für Räume. ("OR")
		int cardinalityOfR = 0;
		int numberOfUsedTeachers = 0;
		int d = 0;
		int sumOfFreeRoomCapacities = 0;
		int sumOfFreeRoomCapacitiesSquare = 0;

		// Hilfsvariablen für benutzte "f und g Techniken"
		double fracTeachersStudents = 0.0d;
		double c = 10.0d;

		// Hilfsvariablen für die Schleifen
		int i;
		IActivity currentActivity;
		IRoom currentRoom;
		ITimeslot currentTimeslot;
		int v;
		int j;
		int a;
		int r;
		int dayia;
		int ria;
		int tia;
		final Collection<? extends IDay> collDays = p.getDays();
		final Iterator<? extends IDay> iterDays = collDays.iterator();

		while (iterDays.hasNext())
			if (iterDays.next().getTimeslots().size() > 0)
				d++;

		// fracTeachersStudents = |Lehrer| / |Studenten|, falls beides größer 0, sonst 1
		if (members > 0 && te > 0)
			fracTeachersStudents = (double) te / (double) members;
		else
			fracTeachersStudents = 1.0d;

		/*
		 * ENDE. Initialisieren. Im Folgenden benutzte Hilfsvariablen.
		 */

		/*
		 * START: Hauptschleife. Gehe alle Aktionen im Stundenplan t durch.
		 */
		Iterator<? extends IAppointment> iterAppointments = t.getAppointments().iterator();

		while (iterAppointments.hasNext()) {
			// Hole Activity, Room, Timeslot
			final IAppointment app = iterAppointments.next();

			currentActivity = app.getActivity();
			currentRoom = app.getRoom();
			currentTimeslot = app.getTimeslot();

			dayia = currentTimeslot.getDay() - 1;
			// -2 mirrors the no-room marker in evaluate's table. ria is only used when a room is
			// set.
			ria = currentRoom == null ? -2 : numbRooms.getIDAsInt(currentRoom);
			tia = numbTimeslots.getIDAsInt(currentTimeslot);

			/*
			 * START: Bestimme Penalty, die aufgrund von Lehrkraft - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */
			for (final ITeacher currentTeacher : currentActivity.getTeachers()) {

				j = numbTeachers.getIDAsInt(currentTeacher);

				// Penalty für unerwünschte Zeitslots.
				if (currentTeacher.getTimeslotsUndesired().contains(currentTimeslot)) {
					pTeaUndesiredTimeslotPenalty[j] +=
							Config.wTeaUndesiredTimeslotPenalty.getValue();
					teacherTotalPenalty[j] +=
							Config.wTeaUndesiredTimeslotPenalty.getValue();
				}

				// Penalty für strafbare Zeitslots.
				pTeaGeneralTimeslotPenalty[j] +=
						currentTimeslot.getPenalty()
								* Config.wTeaGeneralTimeslotPenalty.getValue();
				teacherTotalPenalty[j] +=
						currentTimeslot.getPenalty()
								* Config.wTeaGeneralTimeslotPenalty.getValue();

				teacherInUse[j] = true;

				if (!teacherNumberOfRestrictionsCalculated[j]) {
					final double si = currentTeacher.getDaysSequenced() ? 1.5d : 1d;

					final int gMD =
							currentTeacher.getMaxDaysPerWeek() > 0
									&& currentTeacher.getMaxDaysPerWeek() <= d ? d
									- currentTeacher.getMaxDaysPerWeek()
									: 0;

					// Vorberechnung
					teacherNumberOfRestrictions[j] =
							currentTeacher.getTimeslotsUndesired().size()
									+ currentTeacher.getTimeslotsForbidden().size() + si * gMD
									* (ts / d);

					teacherNumberOfRestrictionsCalculated[j] = true;
				}

				teacherNumberOfActivities[j]++;

				if (teacherUsedTsPerDay[2][dayia][j] == 0) {
					teacherUsedTsPerDay[0][dayia][j] = tia;
					teacherUsedTsPerDay[1][dayia][j] = tia;
				} else {
					if (currentTimeslot.compareTo(numbTimeslots
							.getT(teacherUsedTsPerDay[0][dayia][j])) < 0)
						teacherUsedTsPerDay[0][dayia][j] = tia;
					else if (currentTimeslot.compareTo(numbTimeslots
							.getT(teacherUsedTsPerDay[1][dayia][j])) > 0)
						teacherUsedTsPerDay[1][dayia][j] = tia;
				}

				teacherUsedTsPerDay[2][dayia][j]++;
			}
			/*
			 * ENDE: Bestimme Penalty, die aufgrund von Lehrkraft - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			/*
			 * START: Bestimme Penalty, die aufgrund von Raum - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			if (currentRoom != null)
				// Bekannte Penalty für Raum-Belegung
				pRoomGeneralRoomPenalty[ria] +=
						currentRoom.getPenalty() * Config.wRoomGeneralRoomPenalty.getValue();

			// Frage ab, ob es sich um ein Tutorium handelt.
			if (currentRoom != null && !(currentActivity.getCourse() instanceof ITutorial)) {
				cardinalityOfR++;

				final int courseSize = currentActivity.getCourse().getSize();
				final int freeRoomCapacity = currentRoom.getCapacity() - courseSize;

				sumOfFreeRoomCapacities += freeRoomCapacity;
				sumOfFreeRoomCapacitiesSquare += freeRoomCapacity * freeRoomCapacity;
			}
			/*
			 * ENDE: Bestimme Penalty, die aufgrund von Raum - Zeitslot - Aktions -
			 * Kombinationen zustande kommt.
			 */

			/*
			 * START: Bestimme Penalty, die in Bezug auf die Räume und Zeitslots in den
			 * Vorgaben benötigt wird.
			 */

			// falls Vorgaben und Timeslot nicht erfüllt wurden.
			if (!currentActivity.getTimeslotsDesired().isEmpty()
					&& !currentActivity.getTimeslotsDesired().contains(currentTimeslot))
				// Penalty für nicht-erfüllte Vorgaben
				pPresetNotRegardedPenalty += Config.wPresetNotRegardedPenalty.getValue();

			// falls Vorgaben und Raum nicht erfüllt wurden.
			if (currentRoom != null && !currentActivity.getRoomsDesired().isEmpty()
					&& !currentActivity.getRoomsDesired().contains(currentRoom))
				// Penalty für nicht-erfüllte Vorgaben
				pPresetNotRegardedPenalty += Config.wPresetNotRegardedPenalty.getValue();
			/*
			 * ENDE: Bestimme Penalty, die in Bezug auf die Räume und Zeitslots in den
			 * Vorgaben benötigt wird.
			 */

			/*
			 * START. Bestimme Penaltys im Zusammenhang mit den SE-Blöcken und den
			 * Anzahlen an Studenten.
			 */
			final IModule currentModule = currentActivity.getCourse().getModule();
			final int k = numbModules.getIDAsInt(currentModule);

			// Hole Zeitslot der Vorlesung, falls das Modul genau eine Vorlesung hat.
			if (currentActivity.getCourse() instanceof IExercise && currentModule.getLectureActivities().size() == 1) {
				final IActivity theOneLectureActivityOfCurrentModule =
					currentModule.getLectureActivities().toArray(new IActivity[0])[0];
				// The lecture's slot comes from the timetable itself. A lecture without an
				// appointment leaves the exercise uncounted.
				final IAppointment lectureAppointment =
						t.getAppointment(theOneLectureActivityOfCurrentModule);
				if (lectureAppointment != null) {
					if (currentTimeslot.compareTo(lectureAppointment.getTimeslot()) < 0)
						moActivityArr[0][k]++;
					else
						moActivityArr[1][k]++;
				}
			}

			if (currentActivity.getCourse() instanceof IExercise
					&& !exActivityArrPerModule[dayia][k]) {
				if (exActivityArrPerModuleData[2][k] == 0) {
					exActivityArrPerModuleData[0][k] = dayia;
					exActivityArrPerModuleData[1][k] = dayia;
				} else {
					if (dayia < exActivityArrPerModuleData[0][k])
						exActivityArrPerModuleData[0][k] = dayia;
					else if (dayia > exActivityArrPerModuleData[1][k])
						exActivityArrPerModuleData[1][k] = dayia;
				}

				exActivityArrPerModuleData[2][k]++;

				exActivityArrPerModule[dayia][k] = true;
			}

			// As in evaluate, an activity adds one collision count per CSC and slot, not one per
			// block.
			final boolean[] optionalBlockOfCSCInThisActivity = new boolean[sm];

			// Wo liegt die Activity in Bezug zu Blöcken und Studenten.
			for (final IBlock currentBlock : currentActivity.getCourse().getBlocks()) {

				// q := CS-Index
				final int q = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());

				final int currentBlockSize = currentBlock.getSize();

				// Nature 2: Pflicht-CS-Block
				if (currentBlock.getNature() == IBlock.PF) {

					v = numbManBlocksPerCSC[q].getIDAsInt(currentBlock);

					if (!usedManBlockAlreadyCounted[q][v]) {
						numberOfUsedManBlocksPerCSC[q]++;

						usedManBlockAlreadyCounted[q][v] = true;
					}

					if (currentActivity.getCourse() instanceof ILecture) {
						// PENALTY LECTURE GENERALTIMESLOT
						pManBlockLectureGeneralTimeslotPenalty[q][v] +=
								currentTimeslot.getPenalty() * currentBlockSize
										* fracTeachersStudents
										* Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

						// berechne Durchschnittliche Penalty pro Kopf
						avgPenPerCapitaOfManBlock[q][v] +=
								currentTimeslot.getPenalty() * fracTeachersStudents
										* Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

					}

					if (manBlockUsedTsPerDayPerCSC[2][dayia][q][v] == 0) {
						manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
						manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					} else {
						if (currentTimeslot.compareTo(numbTimeslots
								.getT(manBlockUsedTsPerDayPerCSC[0][dayia][q][v])) < 0)
							manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
						else if (currentTimeslot.compareTo(numbTimeslots
								.getT(manBlockUsedTsPerDayPerCSC[1][dayia][q][v])) > 0)
							manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					}

					manBlockUsedTsPerDayPerCSC[2][dayia][q][v]++;
				}

				else {
					// Optionaler CS-Block

					final int blModule =
							numbModules.getIDAsInt(currentBlock.getModule());

					v = numbOptBlocksPerCSCPerModule[q][blModule].getIDAsInt(currentBlock);

					if (!usedOptBlockAlreadyCounted[q][blModule][v]) {
						numberOfUsedOptBlocksPerCSCPerModule[q][blModule]++;

						usedOptBlockAlreadyCounted[q][blModule][v] = true;
					}

					if (!usedOptModuleAlreadyCounted[q][blModule]) {
						numberOfUsedOptModulesPerCSC[q]++;

						usedOptModuleAlreadyCounted[q][blModule] = true;
					}

					if (currentActivity.getCourse() instanceof ILecture) {
						// PENALTY LECTURE GENERALTIMESLOT
						pOptBlockLectureGeneralTimeslotPenalty[q][blModule][v] +=
								currentTimeslot.getPenalty() * currentBlockSize
										* fracTeachersStudents
										* Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();

						// berechne Durchschnittliche Penalty pro Kopf
						sumOfAvgPenPerCapitaOfOptBlocks[q][blModule] +=
								currentTimeslot.getPenalty() * fracTeachersStudents
										* Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();

					}

					if (optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v] == 0) {
						optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
						optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					} else {
						if (currentTimeslot.compareTo(numbTimeslots
								.getT(optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v])) < 0)
							optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
						else if (currentTimeslot.compareTo(numbTimeslots
								.getT(optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v])) > 0)
							optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					}

					optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v]++;

					// global
					if (!optionalBlockOfCSCInThisActivity[q]) {
						optionalBlockOfCSCInThisActivity[q] = true;

						numOfDiffAcPerTsPerOptModOfCSC[q][blModule][tia]++;
					}
				} // if optional block
			} // foreach currentBlock
		} // foreach appointment
		/* ENDE: Hauptschleife. Gehe alle Aktionen im Stundenplan t durch. */

		/*
		 * START: Nebenschleife: Gehe alle CS-Objekte durch.
		 */
		for (i = 0; i < numbCSCs.size(); i++) {

			final Set<? extends IBlock> seBlocksOfCSC =
					numbCSCs.getT(i).getMandatoryCSCPreferences().getBlocks();

			int numberOfManBlocksAtThisDay;

			for (int day = 0; day < 7; day++) {
				numberOfManBlocksAtThisDay = 0;
				int theOneManBlockNum = -1;
				int theOneManBlockSize = -1;

				for (final IBlock currentBlock : seBlocksOfCSC) {
					v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);
					final int currentBlockSize = currentBlock.getSize();

					/*
					 * START PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY.
					 */
					if (manBlockUsedTsPerDayPerCSC[2][day][i][v] != 0) {
						if (manBlockUsedTsPerDayPerCSC[0][day][i][v] != manBlockUsedTsPerDayPerCSC[1][day][i][v]) {
							// Penalty für nicht aufeinander-folgende Slots
							final double pen =
									manBlockUsedTsPerDayPerCSC[1][day][i][v]
											- manBlockUsedTsPerDayPerCSC[0][day][i][v] - 1
											- (manBlockUsedTsPerDayPerCSC[2][day][i][v] - 2);

							pManBlockNonSuccessionalTimeslotPenalty[i][v] +=
								pen * currentBlockSize
										* fracTeachersStudents
										* Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();

							avgPenPerCapitaOfManBlock[i][v] +=
									pen * fracTeachersStudents
											* Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();

						}

						else {

							// PENALTY: ein SE-Block zu einem Zeitslot pro Tag
							pManBlockSingleActivityForDayPenalty[i][v] +=
									currentBlockSize
											* fracTeachersStudents
											* Config.wManBlockSingleActivityForDayPenalty.getValue();

							// berechne Durchschnittliche Penalty pro Kopf
							avgPenPerCapitaOfManBlock[i][v] +=
									fracTeachersStudents
											* Config.wManBlockSingleActivityForDayPenalty.getValue();
						}

						theOneManBlockNum = v;
						theOneManBlockSize = currentBlockSize;

						numberOfManBlocksAtThisDay++;
					}
				} /* PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY. */

				// PENALTY: Single Group for Day
				if (numberOfManBlocksAtThisDay == 1 && seBlocksOfCSC.size() > 1) {
					pManBlockSingleGroupForDayPenalty[i][theOneManBlockNum] +=
							theOneManBlockSize
									* fracTeachersStudents
									* Config.wManBlockSingleGroupForDayPenalty.getValue();

					avgPenPerCapitaOfManBlock[i][theOneManBlockNum] +=
							fracTeachersStudents
									* Config.wManBlockSingleGroupForDayPenalty.getValue();
				}

				int numberOfOptBlocksAtThisDay = 0;
				// The tree needs the block index as well as the module to put the single-group
				// penalty on the right block.
				int theOneOptBlockNum = -1;
				int theOneOptBlockMod = -1;
				int theOneOptBlockSize = -1;
				int cardinalityOfOptBlocksOfCSC = 0;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					a = numbModules.getIDAsInt(ocscp.getModule());

					for (final IBlock currentBlock : ocscp.getBlocks()) {
						cardinalityOfOptBlocksOfCSC++;

						v = numbOptBlocksPerCSCPerModule[i][a].getIDAsInt(currentBlock);

						final int currentBlockSize = currentBlock.getSize();

						/*
						 * START PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY.
						 */
						if (optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] != 0) {
							// Non-Successional TS
							if (optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] != optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]) {
								// Penalty für nicht aufeinander-folgende Slots

								final double pen =
										optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]
												- optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] - 1
												- (optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] - 2);

								pOptBlockNonSuccessionalTimeslotPenalty[i][a][v] +=
										pen * currentBlockSize
												* fracTeachersStudents
												* Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();

								sumOfAvgPenPerCapitaOfOptBlocks[i][a] +=
										pen * fracTeachersStudents
												* Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();
							}

							else { // Single Activity For Day

								// PENALTY: ein SE-Block zu einem Zeitslot pro Tag
								pOptBlockSingleActivityForDayPenalty[i][a][v] +=
										currentBlockSize
												* fracTeachersStudents
												* Config.wOptBlockSingleActivityForDayPenalty.getValue();

								// berechne Durchschnittliche Penalty pro Kopf
								sumOfAvgPenPerCapitaOfOptBlocks[i][a] +=
										fracTeachersStudents
												* Config.wOptBlockSingleActivityForDayPenalty.getValue();

							}

							theOneOptBlockNum = v;
							theOneOptBlockMod = a;
							theOneOptBlockSize = currentBlockSize;

							numberOfOptBlocksAtThisDay++;
						}
					} /*
					 * PENALTY: NON-SUCCESSIONAL TIMESLOTS und SINGLE ACTIVITY (OPTIONAL).
					 */
				}

				// PENALTY: Single Group for Day (optional)
				if (numberOfOptBlocksAtThisDay == 1
						&& cardinalityOfOptBlocksOfCSC > 1) {
					pOptBlockSingleGroupForDayPenalty[i][theOneOptBlockMod][theOneOptBlockNum] +=
							theOneOptBlockSize
									* fracTeachersStudents
									* Config.wOptBlockSingleGroupForDayPenalty.getValue();

					sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] +=
							fracTeachersStudents
									* Config.wOptBlockSingleGroupForDayPenalty.getValue();

				}
			}

			/*
			 * START PENALTY: Berechne Standardabweichung bei Mandatory Blöcken.
			 */
			if (numberOfUsedManBlocksPerCSC[i] > 0) {
				double sumOfAvgPenPerCapita = 0.0d;
				double sumOfAvgPenPerCapitaSquare = 0.0d;

				for (final IBlock currentBlock : seBlocksOfCSC) {
					v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);

					sumOfAvgPenPerCapita += avgPenPerCapitaOfManBlock[i][v];
					sumOfAvgPenPerCapitaSquare +=
							Math.pow(avgPenPerCapitaOfManBlock[i][v], 2d);
				}

				final double stdDev =
						Math.sqrt(sumOfAvgPenPerCapitaSquare
								/ numberOfUsedManBlocksPerCSC[i]
								- Math.pow(sumOfAvgPenPerCapita
										/ numberOfUsedManBlocksPerCSC[i], 2d))
								* Config.wManBlockStandardDeviationPenalty.getValue();

				pManBlockStandardDeviationPenalty[i] = Double.isNaN(stdDev) ? 0.0d
						: stdDev;
			} else
				pManBlockStandardDeviationPenalty[i] = 0.0d;
			/* ENDE. Berechne Standardabweichung bei Mandatory Blöcken. */

			/*
			 * START PENALTY: Berechne Standardabweichung bei optionalen Blöcken.
			 */

			if (numberOfUsedOptModulesPerCSC[i] > 0) {
				double sumOfAvgPenPerCapitaOfModule = 0.0d;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0.0d;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					a = numbModules.getIDAsInt(ocscp.getModule());

					if (numberOfUsedOptBlocksPerCSCPerModule[i][a] == 0)
						continue;
					final double frac =
							sumOfAvgPenPerCapitaOfOptBlocks[i][a]
									/ numberOfUsedOptBlocksPerCSCPerModule[i][a];

					sumOfAvgPenPerCapitaOfModule += frac;
					sumOfAvgPenPerCapitaOfModuleSquare += Math.pow(frac, 2d);
				}

				final double stdDev =
						Math.sqrt(sumOfAvgPenPerCapitaOfModuleSquare
								/ numberOfUsedOptModulesPerCSC[i]
								- Math.pow(sumOfAvgPenPerCapitaOfModule
										/ numberOfUsedOptModulesPerCSC[i], 2d))
								* Config.wOptBlockStandardDeviationPenalty.getValue();

				pOptBlockStandardDeviationPenalty[i] = Double.isNaN(stdDev) ? 0.0d
						: stdDev;
			} else
				pOptBlockStandardDeviationPenalty[i] = 0.0d;
			/* ENDE. Berechne Standardabweichung bei optionalen Blöcken. */

			// Abschnitt für Kollision von optionalen CS-Blöcken

			for (int slot = 0; slot < ts; slot++) {
				int sum = 0;
				int n;

				for (final IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {
					a = numbModules.getIDAsInt(ocscp.getModule());
					n = numOfDiffAcPerTsPerOptModOfCSC[i][a][slot];

					pOptCSCCollisionPenalty[i] +=
							sum * n * Config.wOptCSCCollisionsPenalty.getValue();

					sum += n;
				}
			}

		} // for i

		/*
		 * ENDE: Nebenschleife. Gehe alle CS-Objekte durch.
		 */

		/*
		 * START: Vorbereitung für Penalty für Lehrkräfte. Gehe alle Lehrkräfte durch und
		 * prüfe auf Verletzung der Restriktionen.
		 */

		double sumOfFPlusG = 0.0d;
		double sumOfFPlusGSquare = 0.0d;

		int firstUsedDay;
		int lastUsedDay;
		int numberOfUsedDays;
		double nonSuccTsPen;
		double maxDaysPen;
		for (j = 0; j < te; j++) {
			if (teacherInUse[j]) {

				final ITeacher currentTeacher = numbTeachers.getT(j);

				numberOfUsedTeachers++;

				firstUsedDay = -1;
				lastUsedDay = 0;
				numberOfUsedDays = 0;

				for (i = 0; i < 7; i++) {
					if (teacherUsedTsPerDay[2][i][j] != 0) {
						if (teacherUsedTsPerDay[0][i][j] != teacherUsedTsPerDay[1][i][j]) {
							nonSuccTsPen =
									teacherUsedTsPerDay[1][i][j] - teacherUsedTsPerDay[0][i][j] - 1
											- (teacherUsedTsPerDay[2][i][j] - 2);

							nonSuccTsPen *= Config.wTeaNonSuccessionalTimeslotPenalty.getValue();

							pTeaNonSuccessionalTimeslotPenalty[j] += nonSuccTsPen;
							teacherTotalPenalty[j] += nonSuccTsPen;
						}

						if (firstUsedDay == -1)
							firstUsedDay = i;
						lastUsedDay = i;

						numberOfUsedDays++;
					}
				}

				final int maxDays = currentTeacher.getMaxDaysPerWeek();

				if (maxDays > 0) {
					if (maxDays < numberOfUsedDays) {
						maxDaysPen =
								(numberOfUsedDays - maxDays)
										* Config.wTeaMaxDaysPenalty.getValue();

						// Plain assignment suffices because each teacher is visited once.
						pTeaMaxDaysPenalty[j] = maxDaysPen;
						teacherTotalPenalty[j] += maxDaysPen;
					}

					if (currentTeacher.getDaysSequenced() && firstUsedDay != lastUsedDay) {
						final double seqDaysPen =
								(lastUsedDay - firstUsedDay - 1 - (numberOfUsedDays - 2))
										* Config.wTeaSequencedDaysPenalty.getValue();

						pTeaSequencedDaysPenalty[j] = seqDaysPen;
						teacherTotalPenalty[j] += seqDaysPen;
					}
				}

				// Berechne f + g
				double fPlusG;
				if (teacherNumberOfRestrictions[j] == 0.0d)
					fPlusG =
							teacherTotalPenalty[j] + teacherTotalPenalty[j]
									/ teacherNumberOfActivities[j];
				else
					fPlusG =
							teacherTotalPenalty[j] / teacherNumberOfRestrictions[j]
									* c + teacherTotalPenalty[j] / teacherNumberOfActivities[j];

				sumOfFPlusG += fPlusG;
				sumOfFPlusGSquare += Math.pow(fPlusG, 2d);
			}
		}
		/*
		 * ENDE: Vorbereitung für Penalty für Lehrkräfte.
		 */

		// Standardabweichung
		double teaStdDev =
				numberOfUsedTeachers == 0 ? 0d : Math.sqrt(sumOfFPlusGSquare
						/ numberOfUsedTeachers
						- Math.pow(sumOfFPlusG / numberOfUsedTeachers, 2d));
		// Wenn NaN drin, dann hau 0 rein
		teaStdDev = Double.isNaN(teaStdDev) ? 0.0d : teaStdDev;
		// This is the same weighting as in evaluate, so totals agree with the fast path apart from
		// early exits.
		pTeaStandardDeviationPenalty =
				teaStdDev * numberOfUsedTeachers
						* Config.wTeaStandardDeviationPenalty.getValue();

		if (cardinalityOfR == 0)
			pRoomFreeCapacitiesStandardDeviationPenalty = 0d;
		else {
			final double stdDev =
					Math
							.sqrt(((double) sumOfFreeRoomCapacitiesSquare / (double) cardinalityOfR)
									- Math.pow(((double) sumOfFreeRoomCapacities / (double) cardinalityOfR),
											2d))
							* Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();

			pRoomFreeCapacitiesStandardDeviationPenalty =
					Double.isNaN(stdDev) ? 0.0d : stdDev;
		}

		/*
		 * START: Vorbereitung für Penalty für Module.
		 */
		for (a = 0; a < mo; a++) {
			pModuleActivityArrangementPenalty[a] =
					Math.min(moActivityArr[0][a], moActivityArr[1][a])
							* Config.wModuleActivityArrangementPenalty.getValue();

			if (exActivityArrPerModuleData[0][a] != exActivityArrPerModuleData[1][a])
				pModuleExerciseNotSequencedPenalty[a] =
						(exActivityArrPerModuleData[1][a] - exActivityArrPerModuleData[0][a]
								- 1 - (exActivityArrPerModuleData[2][a] - 2))
								* Config.wModuleExerciseNotSequencedPenalty.getValue();
		}
		/*
		 * ENDE: Vorbereitung für Penalty für Module.
		 */

		// jetzt den Baum aufbauen
		/*
		 * 1) Gesamt 2) Lehrer - Gesamt - User 1 - 2 - 3 ... - Standardabweichung 3) Blöcke
		 * - Gesamt - CS1 - CS2 ... 4) Räume - Gesamt - Allgemein - stdDev 5) Module - Sem1
		 * ...
		 */
		double totalPenalty;
		double currentModulePenalty;
		double sumOfModulePenalties;
		double sumOfRoomPenalties;
		double sumOfoptBlockCollisionPenalties;
		double currentCSCBlockPenalty;
		double sumOfBlockPenalties;
		double currentBlockPenalty;
		double currentOptModulePenalty;
		double sumOfTeacherPenalties;
		double currentRoomPenalty;
		double currentManBlocksPenalty;
		double currentOptBlocksPenalty;
		DefaultMutableTreeNode totalPenaltyNode;
		DefaultMutableTreeNode teacherPenaltiesNode;
		DefaultMutableTreeNode blockPenaltiesNode;
		DefaultMutableTreeNode roomPenaltiesNode;
		DefaultMutableTreeNode optBlockCollisionPenaltiesNode;
		DefaultMutableTreeNode modulePenaltiesNode;

		DefaultMutableTreeNode currentTeacherNode;
		DefaultMutableTreeNode currentCSCNode;
		DefaultMutableTreeNode currentRoomNode;
		DefaultMutableTreeNode currentManBlocksNode;
		DefaultMutableTreeNode currentBlockNode;
		DefaultMutableTreeNode currentModuleNode;
		DefaultMutableTreeNode currentOptModuleNode;
		DefaultMutableTreeNode currentOptBlocksNode;

		DefaultMutableTreeNode o1Node;
		DefaultMutableTreeNode o2Node;
		DefaultMutableTreeNode o3Node;
		DefaultMutableTreeNode o4Node;
		DefaultMutableTreeNode o5Node;
		DefaultMutableTreeNode o6Node;
		DefaultMutableTreeNode o7aNode;
		DefaultMutableTreeNode o7bNode;
		DefaultMutableTreeNode o8aNode;
		DefaultMutableTreeNode o8bNode;
		DefaultMutableTreeNode o9aNode;
		DefaultMutableTreeNode o9bNode;
		DefaultMutableTreeNode o10aNode;
		DefaultMutableTreeNode o10bNode;
		DefaultMutableTreeNode o11aNode;
		DefaultMutableTreeNode o11bNode;
		DefaultMutableTreeNode o12Node;
		DefaultMutableTreeNode o13Node;
		DefaultMutableTreeNode o14Node;
		DefaultMutableTreeNode o15Node;
		DefaultMutableTreeNode o16Node;
		DefaultMutableTreeNode o17Node;

		/*
		 * START. Baumstruktur aufbauen. 1) Startpunkt.
		 */

		totalPenaltyNode = new DefaultMutableTreeNode();
		// The total is rebuilt from the parts shown in the tree, so it equals the sum of the node
		// values and not a separately stored figure.
		totalPenalty = 0.0d;

		/* Teacher */
		teacherPenaltiesNode = new DefaultMutableTreeNode();
		sumOfTeacherPenalties = 0.0d;

		// Every teacher gets a node, including those without activities, who show 0.
		for (j = 0; j < te; j++) {
			final ITeacher teacher = numbTeachers.getT(j);

			// The teacher total already contains the five sub-penalties below, so they are not
			// added to the sum again.
			currentTeacherNode =
					new DefaultMutableTreeNode(
							teacher.getName()
									+ " ("
									+ String.format("%1$.2f", teacherTotalPenalty[j])
									+ ")");

			sumOfTeacherPenalties += teacherTotalPenalty[j];

			// Only the closing parenthesis is appended; the rest of the label comes from the
			// message text. The same holds for every Messages-based label below.
			o1Node =
					new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO1")
							+ String.format("%1$.2f", pTeaUndesiredTimeslotPenalty[j])
							+ ")");
			o1Node.setAllowsChildren(false);
			currentTeacherNode.add(o1Node);

			o2Node =
					new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO2")
							+ String.format("%1$.2f", pTeaGeneralTimeslotPenalty[j]) + ")");
			o2Node.setAllowsChildren(false);
			currentTeacherNode.add(o2Node);

			o3Node =
					new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO3")
							+ String.format("%1$.2f", pTeaNonSuccessionalTimeslotPenalty[j])
							+ ")");
			o3Node.setAllowsChildren(false);
			currentTeacherNode.add(o3Node);

			o4Node =
					new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO4")
							+ String.format("%1$.2f", pTeaMaxDaysPenalty[j]) + ")");
			o4Node.setAllowsChildren(false);
			currentTeacherNode.add(o4Node);

			o5Node =
					new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO5")
							+ String.format("%1$.2f", pTeaSequencedDaysPenalty[j]) + ")");
			o5Node.setAllowsChildren(false);
			currentTeacherNode.add(o5Node);

			teacherPenaltiesNode.add(currentTeacherNode);
		}

		o6Node =
				new DefaultMutableTreeNode(Messages.getString("EvaluationFunction.nodeO6")
						+ String.format("%1$.2f", pTeaStandardDeviationPenalty) + ")");
		o6Node.setAllowsChildren(false);

		teacherPenaltiesNode.add(o6Node);
		// The deviation belongs to all teachers together, so it is added once at group level and
		// not per teacher.
		sumOfTeacherPenalties += pTeaStandardDeviationPenalty;

		teacherPenaltiesNode.setUserObject(Messages
				.getString("EvaluationFunction.nodeTeachers")
				+ String.format("%1$.2f", sumOfTeacherPenalties) + ")");

		totalPenaltyNode.add(teacherPenaltiesNode);
		totalPenalty += sumOfTeacherPenalties;

		/* Teacher ends */

		/* Blocks */
		blockPenaltiesNode = new DefaultMutableTreeNode();
		sumOfBlockPenalties = 0.0d;

		for (i = 0; i < sm; i++) {

			currentCSCBlockPenalty = 0.0d;

			currentCSCNode = new DefaultMutableTreeNode();
			final ICSC csc = numbCSCs.getT(i);

			/* Mandatory Blocks */
			currentManBlocksPenalty = 0.0d;

			currentManBlocksNode = new DefaultMutableTreeNode();

			for (final IBlock currentBlock : csc.getMandatoryCSCPreferences().getBlocks()) {
				v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);

				currentBlockNode = new DefaultMutableTreeNode();
				currentBlockPenalty = 0.0d;

				o7aNode =
						new DefaultMutableTreeNode(
								Messages.getString("EvaluationFunction.nodeO7a")
										+ String.format("%1$.2f",
												pManBlockLectureGeneralTimeslotPenalty[i][v]) + ")");
				o7aNode.setAllowsChildren(false);
				currentBlockNode.add(o7aNode);
				currentBlockPenalty += pManBlockLectureGeneralTimeslotPenalty[i][v];

				o8aNode =
						new DefaultMutableTreeNode(
								Messages.getString("EvaluationFunction.nodeO8a")
										+ String.format("%1$.2f",
												pManBlockNonSuccessionalTimeslotPenalty[i][v]) + ")");
				o8aNode.setAllowsChildren(false);
				currentBlockNode.add(o8aNode);
				currentBlockPenalty += pManBlockNonSuccessionalTimeslotPenalty[i][v];

				o9aNode =
						new DefaultMutableTreeNode(
								Messages.getString("EvaluationFunction.nodeO9a")
										+ String.format("%1$.2f",
												pManBlockSingleGroupForDayPenalty[i][v]) + ")");
				o9aNode.setAllowsChildren(false);
				currentBlockNode.add(o9aNode);
				currentBlockPenalty += pManBlockSingleGroupForDayPenalty[i][v];

				o10aNode =
						new DefaultMutableTreeNode(
								Messages.getString("EvaluationFunction.nodeO10a")
										+ String.format("%1$.2f",
												pManBlockSingleActivityForDayPenalty[i][v]) + ")");
				o10aNode.setAllowsChildren(false);
				currentBlockNode.add(o10aNode);
				currentBlockPenalty += pManBlockSingleActivityForDayPenalty[i][v];

				// Blocks are labelled by their number and penalty. The index v is internal only.
				currentBlockNode.setUserObject(String.format("Block #%1$d (%2$.2f)",
						currentBlock.getNumber(), currentBlockPenalty));

				currentManBlocksNode.add(currentBlockNode);

				currentManBlocksPenalty += currentBlockPenalty;
			}

			o11aNode =
					new DefaultMutableTreeNode(
							Messages.getString("EvaluationFunction.nodeO11a")
									+ String.format("%1$.2f",
											pManBlockStandardDeviationPenalty[i]) + ")");
			o11aNode.setAllowsChildren(false);
			currentManBlocksNode.add(o11aNode);
			// The deviation node is a sibling of the blocks and counts toward the mandatory group
			// total.
			currentManBlocksPenalty += pManBlockStandardDeviationPenalty[i];

			currentManBlocksNode.setUserObject(Messages
					.getString("EvaluationFunction.nodeManBlocks")
					+ String.format("%1$.2f", currentManBlocksPenalty) + ")");

			currentCSCNode.add(currentManBlocksNode);

			currentCSCBlockPenalty += currentManBlocksPenalty;

			// alle durch, nun kommen die optionalen CSC Blöcke
			currentOptBlocksPenalty = 0.0d;
			currentOptBlocksNode = new DefaultMutableTreeNode();

			// Optional blocks are grouped per module under the CSC, matching the module dimension
			// of the p* arrays.
			for (final IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()) {

				a = numbModules.getIDAsInt(ocscp.getModule());

				currentOptModulePenalty = 0.0d;

				currentOptModuleNode = new DefaultMutableTreeNode();

				for (final IBlock currentBlock : ocscp.getBlocks()) {
					v = numbOptBlocksPerCSCPerModule[i][a].getIDAsInt(currentBlock);

					currentBlockPenalty = 0.0d;
					currentBlockNode = new DefaultMutableTreeNode();

					o7bNode =
							new DefaultMutableTreeNode(
									Messages.getString("EvaluationFunction.nodeO7b")
											+ String.format("%1$.2f",
													pOptBlockLectureGeneralTimeslotPenalty[i][a][v]) + ")");
					o7bNode.setAllowsChildren(false);
					currentBlockNode.add(o7bNode);
					currentBlockPenalty += pOptBlockLectureGeneralTimeslotPenalty[i][a][v];

					o8bNode =
							new DefaultMutableTreeNode(
									Messages.getString("EvaluationFunction.nodeO8b")
											+ String.format("%1$.2f",
													pOptBlockNonSuccessionalTimeslotPenalty[i][a][v]) + ")");
					o8bNode.setAllowsChildren(false);
					currentBlockNode.add(o8bNode);
					currentBlockPenalty += pOptBlockNonSuccessionalTimeslotPenalty[i][a][v];

					o9bNode =
							new DefaultMutableTreeNode(
									Messages.getString("EvaluationFunction.nodeO9b")
											+ String.format("%1$.2f",
													pOptBlockSingleGroupForDayPenalty[i][a][v]) + ")");
					o9bNode.setAllowsChildren(false);
					currentBlockNode.add(o9bNode);
					currentBlockPenalty += pOptBlockSingleGroupForDayPenalty[i][a][v];

					o10bNode =
							new DefaultMutableTreeNode(
									Messages.getString("EvaluationFunction.nodeO10b")
											+ String.format("%1$.2f",
													pOptBlockSingleActivityForDayPenalty[i][a][v]) + ")");
					o10bNode.setAllowsChildren(false);
					currentBlockNode.add(o10bNode);
					currentBlockPenalty += pOptBlockSingleActivityForDayPenalty[i][a][v];

					currentBlockNode.setUserObject(String.format("Block #%1$d (%2$.2f)",
							currentBlock.getNumber(), currentBlockPenalty));

					currentOptModuleNode.add(currentBlockNode);

					currentOptModulePenalty += currentBlockPenalty;
				}

				currentOptModuleNode.setUserObject(ocscp.getModule().getName() + " ("
						+ String.format("%1$.2f", currentOptModulePenalty) + ")");

				currentOptBlocksNode.add(currentOptModuleNode);

				currentOptBlocksPenalty += currentOptModulePenalty;
			}

			o11bNode =
					new DefaultMutableTreeNode(
							Messages.getString("EvaluationFunction.nodeO11b")
									+ String.format("%1$.2f",
											pOptBlockStandardDeviationPenalty[i]) + ")");
			o11bNode.setAllowsChildren(false);
			currentOptBlocksNode.add(o11bNode);
			currentOptBlocksPenalty += pOptBlockStandardDeviationPenalty[i];

			currentOptBlocksNode.setUserObject(Messages
					.getString("EvaluationFunction.nodeOptionalBlocks")
					+ String.format("%1$.2f", currentOptBlocksPenalty) + ")");

			currentCSCNode.add(currentOptBlocksNode);

			currentCSCBlockPenalty += currentOptBlocksPenalty;

			// CS Name Knoten
			currentCSCNode.setUserObject(csc.getName() + " ("
					+ String.format("%1$.2f", currentCSCBlockPenalty) + ")");

			blockPenaltiesNode.add(currentCSCNode);

			sumOfBlockPenalties += currentCSCBlockPenalty;
		}
		// blocks rumpf knoten

		blockPenaltiesNode.setUserObject(Messages
				.getString("EvaluationFunction.nodeBlocks")
				+ String.format("%1$.2f", sumOfBlockPenalties) + ")");

		totalPenaltyNode.add(blockPenaltiesNode);
		totalPenalty += sumOfBlockPenalties;

		/* Blocks ends */

		/* Room */
		roomPenaltiesNode = new DefaultMutableTreeNode();
		sumOfRoomPenalties = 0.0d;

		currentRoomPenalty = 0.0d;

		// Teil 1 für Gesamt-Raum-Belegung
		o12Node = new DefaultMutableTreeNode();
		// Rooms without assignments still appear, with 0.
		for (r = 0; r < numbRooms.size(); r++) {
			final IRoom room = numbRooms.getT(r);

			currentRoomNode =
					new DefaultMutableTreeNode(room.getName() + " ("
							+ String.format("%1$.2f", pRoomGeneralRoomPenalty[r]) + ")");
			currentRoomNode.setAllowsChildren(false);

			o12Node.add(currentRoomNode);

			currentRoomPenalty += pRoomGeneralRoomPenalty[r];
		}
		o12Node.setUserObject(Messages.getString("EvaluationFunction.nodeO12")
				+ String.format("%1$.2f", currentRoomPenalty) + ")");

		roomPenaltiesNode.add(o12Node);
		sumOfRoomPenalties += currentRoomPenalty;

		// Teil 2 für Standardabweichung
		o13Node =
				new DefaultMutableTreeNode(
						Messages.getString("EvaluationFunction.nodeO13")
								+ String.format("%1$.2f",
										pRoomFreeCapacitiesStandardDeviationPenalty) + ")");

		// The node is added before it is made a leaf; setAllowsChildren only restricts later
		// additions.
		roomPenaltiesNode.add(o13Node);
		o13Node.setAllowsChildren(false);
		sumOfRoomPenalties += pRoomFreeCapacitiesStandardDeviationPenalty;

		roomPenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeRooms")
				+ String.format("%1$.2f", sumOfRoomPenalties) + ")");

		totalPenaltyNode.add(roomPenaltiesNode);
		totalPenalty += sumOfRoomPenalties;
		/* Room Part ends */

		/* Pre-Scheduling */
		o14Node =
				new DefaultMutableTreeNode(
						Messages.getString("EvaluationFunction.nodePresetting")
								+ String.format("%1$.2f", pPresetNotRegardedPenalty) + ")");
		o14Node.setAllowsChildren(false);

		// Pre-scheduling is a single figure with no breakdown.
		totalPenaltyNode.add(o14Node);
		totalPenalty += pPresetNotRegardedPenalty;
		/* Pre-Scheduling */

		// Optional Block Collision
		optBlockCollisionPenaltiesNode = new DefaultMutableTreeNode();
		sumOfoptBlockCollisionPenalties = 0.0d;

		// Each CSC gets a leaf with its collision penalty.
		for (i = 0; i < numbCSCs.size(); i++) {
			final ICSC csc = numbCSCs.getT(i);

			o15Node =
					new DefaultMutableTreeNode(csc.getName() + " ("
							+ String.format("%1$.2f", pOptCSCCollisionPenalty[i]) + ")");
			o15Node.setAllowsChildren(false);

			optBlockCollisionPenaltiesNode.add(o15Node);

			sumOfoptBlockCollisionPenalties += pOptCSCCollisionPenalty[i];
		}

		optBlockCollisionPenaltiesNode.setUserObject(Messages
				.getString("EvaluationFunction.nodeOptBlocks")
				+ String.format("%1$.2f", sumOfoptBlockCollisionPenalties) + ")");
		totalPenaltyNode.add(optBlockCollisionPenaltiesNode);
		totalPenalty += sumOfoptBlockCollisionPenalties;
		// Optional Block Collision ends

		// Module
		modulePenaltiesNode = new DefaultMutableTreeNode();
		sumOfModulePenalties = 0.0d;

		// Every module appears, with its two module penalties as leaves.
		for (a = 0; a < numbModules.size(); a++) {
			currentModulePenalty = 0.0d;
			currentModuleNode = new DefaultMutableTreeNode();

			final IModule module = numbModules.getT(a);

			o16Node =
					new DefaultMutableTreeNode(
							Messages.getString("EvaluationFunction.nodeO16")
									+ String.format("%1$.2f",
											pModuleActivityArrangementPenalty[a]) + ")");
			o16Node.setAllowsChildren(false);

			currentModuleNode.add(o16Node);
			currentModulePenalty += pModuleActivityArrangementPenalty[a];

			o17Node =
					new DefaultMutableTreeNode(
							Messages.getString("EvaluationFunction.nodeO17")
									+ String.format("%1$.2f",
											pModuleExerciseNotSequencedPenalty[a]) + ")");
			o17Node.setAllowsChildren(false);
			currentModuleNode.add(o17Node);
			currentModulePenalty += pModuleExerciseNotSequencedPenalty[a];

			currentModuleNode.setUserObject(module.getName() + " ("
					+ String.format("%1$.2f", currentModulePenalty) + ")");

			modulePenaltiesNode.add(currentModuleNode);

			sumOfModulePenalties += currentModulePenalty;
		}

		modulePenaltiesNode.setUserObject(Messages
				.getString("EvaluationFunction.nodeModules")
				+ String.format("%1$.2f", sumOfModulePenalties) + ")");

		totalPenaltyNode.add(modulePenaltiesNode);
		totalPenalty += sumOfModulePenalties;
		// Module ends

		// rumpf knoten mit penalty
		totalPenaltyNode.setUserObject(Messages.getString("EvaluationFunction.nodeTotal")
				+ String.format("%1$.2f", totalPenalty) + ")");

		return new EvaluationFunctionResult(totalPenalty, totalPenaltyNode);
	}

	/**
	 * @return the configurationTuples
	 */
	public final IContainerAlgorithmTuple getConfigurationTuples() {
		return configurationTuples;
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getLongDescription() {
		return Messages.getString("EvaluationFunction.longDescription");
	}

	/**
	 * {@inheritDoc}
	 */
	public final String getName() {
		return Messages.getString("EvaluationFunction.name");
	}

	/**
	 * {@inheritDoc}
	 */
	public final long getUID() {
		// The serialization ID also serves as the component's UID, so changing it changes the
		// identity reported to callers.
		return serialVersionUID;
	}

	/**
	 * Checks, if the given timetable is valid for this evaluation function in relation to
	 * the given project, using the feasibility check.
	 * 
	 * @param p
	 *            Das Projekt ({@link IProject}).
	 * @param t
	 *            Der Stundenplan ({@link ITimetable}).
	 * @return <code>true</code>, falls der Stundenplan zulässig ist.
	 */
	public final boolean isPreconditionFulfilled(final IProject p, final ITimetable t) {
		// Feasibility is judged by the feasibility check of the running component.
		return AlgorithmComponent.getInstance().getFeasibilityChecking()
				.checkFeasibilityWithInformations(p, t).isValid();
	}

	/**
	 * Resets the values in this evaluation function to their default values.
	 */
	public final void resetToDefaultValues() {
		// The defaults must match the constructor's 1.0. setValueForced is used here instead of
		// setValue.
		Config.wTeaUndesiredTimeslotPenalty.setValueForced(1.0);
		Config.wTeaGeneralTimeslotPenalty.setValueForced(1.0);
		Config.wTeaNonSuccessionalTimeslotPenalty.setValueForced(1.0);
		Config.wTeaMaxDaysPenalty.setValueForced(1.0);
		Config.wTeaSequencedDaysPenalty.setValueForced(1.0);
		Config.wTeaStandardDeviationPenalty.setValueForced(1.0);
		Config.wManBlockLectureGeneralTimeslotPenalty.setValueForced(1.0);
		Config.wManBlockNonSuccessionalTimeslotPenalty.setValueForced(1.0);
		Config.wManBlockSingleGroupForDayPenalty.setValueForced(1.0);
		Config.wManBlockSingleActivityForDayPenalty.setValueForced(1.0);
		Config.wManBlockStandardDeviationPenalty.setValueForced(1.0);
		Config.wOptBlockLectureGeneralTimeslotPenalty.setValueForced(1.0);
		Config.wOptBlockNonSuccessionalTimeslotPenalty.setValueForced(1.0);
		Config.wOptBlockSingleGroupForDayPenalty.setValueForced(1.0);
		Config.wOptBlockSingleActivityForDayPenalty.setValueForced(1.0);
		Config.wOptBlockStandardDeviationPenalty.setValueForced(1.0);
		Config.wRoomGeneralRoomPenalty.setValueForced(1.0);
		Config.wRoomFreeCapacitiyStandardDeviationPenalty.setValueForced(1.0);
		Config.wPresetNotRegardedPenalty.setValueForced(1.0);
		Config.wOptCSCCollisionsPenalty.setValueForced(1.0);
		Config.wModuleActivityArrangementPenalty.setValueForced(1.0);
		Config.wModuleExerciseNotSequencedPenalty.setValueForced(1.0);
	}

    /**
     * This tuple refuses negative weights in setValue, so penalties cannot turn into rewards
     * through configuration.
     */
    private static final class EvaluationFunctionDoubleAlgorithmTuple extends
            DoubleAlgorithmTuple {

        private static final long serialVersionUID = -6722924660820685626L;

        public EvaluationFunctionDoubleAlgorithmTuple(String description,
                String longDescription, AlgorithmTupleNature nature,
                double value, double lowerValue, double upperValue) {
            super(description, longDescription, nature, value, lowerValue,
                    upperValue);
        }

        @Override
        public void setValue(double value) throws IllegalValueException {
            // Zero is allowed and switches a penalty kind off.
            if (value < 0)
                throw new IllegalValueException("Value has to be larger than or equal 0.");
            // The value is stored as its raw long bits in the inherited field.
            this.value.set(Double.doubleToLongBits(value));
        }
    }
}
