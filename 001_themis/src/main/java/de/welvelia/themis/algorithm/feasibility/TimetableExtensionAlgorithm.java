package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithmRunThread;
import de.welvelia.themis.algorithm.abstracts.AbstractConfigurableAlgorithm;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.tuple.BigIntervalAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.BooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ListAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.StringAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Algorithmus der existierende Belegungspläne ergänzt.
 */
public class TimetableExtensionAlgorithm extends AbstractConfigurableAlgorithm implements ITimetableExtensionAlgorithm {

	private static AuxVariables aux;

	private static Config config;

	/**
	 * Version-UID.
	 */
	private static final long serialVersionUID = -6639917032922434711L;

	private static final class AuxVariables {

		public int accs;

		public Collection<? extends IActivity> activities;

		public IDatabase database;

		public boolean debug;

		public List<DomainElement>[] domains;

		public int[] domainSizes;

		public ITimetable iTimetable;

		public List<String> longMessage;

		public int maxDomainSize;

		/** Activities mit selbem Teacher, der eine Höchstzahl an Activities pro Tag hat */
		public Set<IActivity>[] neighbourhoodC10;

		/** Activities die nicht vom selben Teacher gleichzeitig geleitet werden */
		public Set<IActivity>[] neighbourhoodC2;

		/** Activities die im selben Block liegen */
		public Set<IActivity>[] neighbourhoodC3b;

		/** Activities eines Wahlpflichtblocks zum Pflichtblock derselben CSC */
		public Set<IActivity>[] neighbourhoodC3m;

		/** Activities eines Pflichtblocks zum Wahlpflichtblock derselben CSC */
		public Set<IActivity>[] neighbourhoodC3o;

		/** Activities die über eine FollowsTo-Beziehung verbunden sind */
		public Set<IActivity>[] neighbourhoodC9;

		public Numberation<IActivity> noActivities;

		public Numberation<IRoom> noRooms;

		public Numberation<ITimeslot> noTimeslots;

		public NumberationStorage numberationStorage;

		public int numberOfTestedDomainValues;

		public Collection<? extends IRoom> rooms;

		public Collection<? extends ITimeslot> timeslots;

		public int[][] timetable;

		public AuxVariables(final Collection<? extends ITimeslot> timeslots, final Collection<? extends IRoom> rooms,
				final Collection<? extends IActivity> activities, final ITimetable timetable) {
			this.iTimetable = timetable;
			this.rooms = rooms;
			this.timeslots = timeslots;
			this.activities = this.filterActivities(activities);
			this.numberationStorage = new NumberationStorage();
			this.accs = this.activities.size();

			this.noActivities = this.numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class,
					this.activities);
			this.noTimeslots = this.numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class,
					this.timeslots);
			this.noRooms = this.numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, this.rooms);

			this.database = AlgorithmComponent.getDatabaseInstance();
			this.debug = AlgorithmComponent.isDebug();

			this.domainSizes = new int[this.accs];
			this.longMessage = new LinkedList<String>();

			// Row 0 holds the timeslot ID and row 1 the room ID per activity ID. The pair (-1, -2)
			// marks an unassigned activity, and every check in this class tests both rows for that
			// pair.
			this.timetable = new int[2][this.accs];
			Arrays.fill(this.timetable[0], -1);
			Arrays.fill(this.timetable[1], -2);

			// This is the upper bound for any domain size. mrv() starts its minimum search here.
			// Example: 5 timeslots and 10 rooms give 50.
			this.maxDomainSize = this.timeslots.size() * this.rooms.size();
		}

		/**
		 * Gibt alle Activities zurück, ausgenommen solche deren Modul nicht zur
		 * Planung freigegeben ist und die keinen Appointment besitzen.
		 * 
		 * @param allActivities
		 *            Übergebene Activities die ausgefiltert werden
		 * @return Gefilterte Activities
		 */
		private Collection<? extends IActivity> filterActivities(final Collection<? extends IActivity> allActivities) {
			// An activity is dropped only when its module is not enabled for planning and it also
			// has no appointment. Anything already placed stays in so the extension keeps it. Set
			// order decides the activity numbering.
			final Set<IActivity> filteredActivities = new HashSet<IActivity>();

			for (final IActivity iActivity : allActivities) {
				final boolean ignoreActivity = !iActivity.getCourse().getModule().isPlanningEnabled()
						&& (this.iTimetable.getAppointment(iActivity) == null);
				if (!ignoreActivity) {
					filteredActivities.add(iActivity);
				}
			}

			return filteredActivities;
		}
	}

	private static final class Config {

		public static final String CONST_ACTIVITY_EVAL_HEURISTIC = Messages
				.getString("TimetableExtensionAlgorithm.activityEvaluation"); //$NON-NLS-1$

		public static final String CONST_LEAST_CONSTRAINING_VALUES_HEURISTIC = Messages
				.getString("TimetableExtensionAlgorithm.lcv"); //$NON-NLS-1$

		public static final String CONST_NONE = Messages.getString("TimetableExtensionAlgorithm.none"); //$NON-NLS-1$

		/**
		 * Benutzer möchte Degree Heuristik?
		 */
		public static BooleanAlgorithmTuple degree;

		/**
		 * Benutzer möchte Minimum Remaining Value Heuristik?
		 */
		public static BooleanAlgorithmTuple mrv;

		/**
		 * Auf welche Weise soll der nächste TimeslotRoom bestimmt werden?
		 */
		public static ListAlgorithmTuple timeslotRoomChoice;

		/**
		 * Benutzer möchte nächsten TimeslotRoom über die Bewertungsfunktion
		 * bestimmen?
		 */
		public boolean isActivityEval;

		/**
		 * Benutzer möchte Degree Heuristik?
		 */
		public boolean isDegree = Config.degree.getValue();

		/**
		 * Benutzer möchte nächsten TimeslotRoom über "Least Constraining Value"
		 * bestimmen?
		 */
		public boolean isLCV;

		/**
		 * Benutzer möchte Minimum Remaining Value Heuristik?
		 */
		public boolean isMRV = Config.mrv.getValue();

		/**
		 * Wird auf den String des aktuell selektierten Wertes der
		 * <code>Config.timeslotRoomChoice</code> gesetzt.
		 */
		public String timeslotRoomSelectedValue = Config.timeslotRoomChoice.getSelectableValues().get(
				Config.timeslotRoomChoice.getSelectedIndex());

		/**
		 * The static tuples are read when the instance is built, so each start() works on a
		 * snapshot of the options taken at that moment. An unknown list value is rejected rather
		 * than silently treated as none.
		 */
		public Config() {
			if (this.timeslotRoomSelectedValue.equals(Config.CONST_ACTIVITY_EVAL_HEURISTIC)) {
				this.isActivityEval = true;
			} else if (this.timeslotRoomSelectedValue.equals(Config.CONST_LEAST_CONSTRAINING_VALUES_HEURISTIC)) {
				this.isLCV = true;
			} else if (!this.timeslotRoomSelectedValue.equals(Config.CONST_NONE)) {
				throw new RuntimeException("Einstellung für Tupelreihenfolge ist kein gültiger Wert");
			}
			// sonst es sind beide false und Tupel werden aufsteigend besucht
		}
	}

	/**
	 * Ein Element einer Domain besteht aus einem Timeslot-Zimmer Tupel.
	 */
	private static final class DomainElement {

		/**
		 * Label für ein gelöschtes Domainelement des AC-3 Algorithmus.
		 */
		public static final int DELETED_DOMAIN_ELEMENT_LABEL_AC3 = -1;

		/**
		 * Label für ein Domainelement das noch nicht vom Forward-Checking
		 * gelöscht worden ist.
		 */
		public static final int NOT_DELETED_DOMAIN_ELEMENT_LABEL = 0;

		/**
		 * Label zum Unterscheiden, ob dieses Element gelöscht wurde und in
		 * welchem Suchschritt.
		 */
		public int label;

		/**
		 * Raum dieses Domains.
		 */
		public int roomID;

		/**
		 * Bewertungswert des Domain-Elements.
		 */
		public double sortValue;

		/**
		 * Timeslot dieses Domains.
		 */
		public int timeslotID;

		/**
		 * Konstruktor.
		 * 
		 * @param timeslotID
		 *            Timeslot des Domains.
		 * @param roomID
		 *            Raum des Domains.
		 */
		public DomainElement(final int timeslotID, final int roomID) {
			this.timeslotID = timeslotID;
			this.roomID = roomID;
			// A new element starts available.
			this.label = DomainElement.NOT_DELETED_DOMAIN_ELEMENT_LABEL;
		}

		@Override
		public String toString() {
			return new StringBuilder("(").append(aux.noTimeslots.getT(this.timeslotID)).append(", ")
					.append(aux.noRooms.getT(this.roomID)).append(")").toString();
		}
	}

	private static final class Status {

		public static CancelAlgorithmTuple cancelTuple;

		public static BooleanAlgorithmTuple feasiblePlanFound;

		public static FinishAlgorithmTuple finishTuple;

		public static StringAlgorithmTuple numberOfPossibleTimetables;

		public static StringAlgorithmTuple penalty;

		public static BigIntervalAlgorithmTuple searchRoom;
	}

	private static final class DomainComparator implements Comparator<DomainElement> {

		public DomainComparator() {
		}

		@Override
		public int compare(final DomainElement o1, final DomainElement o2) {
			// Orders elements by ascending sortValue. Collections.sort is stable, so equal values
			// keep their previous order.
			if (o1.sortValue < o2.sortValue) {
				return -1;
			} else if (o1.sortValue > o2.sortValue) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Konstruktor.
	 */
	public TimetableExtensionAlgorithm() {

		super(new ContainerAlgorithmTuple(Messages.getString("TimetableExtensionAlgorithm.shortStatusContainerTuple"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longStatusContainerTuple")), //$NON-NLS-1$
				new ContainerAlgorithmTuple(
						Messages.getString("TimetableExtensionAlgorithm.shortOptionsContainerTuple"), //$NON-NLS-1$
						Messages.getString("TimetableExtensionAlgorithm.longOptionsContainerTuple"))); //$NON-NLS-1$

		// Konfigurationsparameter hinzufügen
		Config.degree = new BooleanAlgorithmTuple(Messages.getString("TimetableExtensionAlgorithm.shortDegree"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longDegree"), //$NON-NLS-1$
				IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_BOOLEAN, true);

		this.configurationTuples.addTuple(Config.degree);

		Config.mrv = new BooleanAlgorithmTuple(Messages.getString("TimetableExtensionAlgorithm.shortMrv"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longMrv"), //$NON-NLS-1$
				IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_BOOLEAN, true);

		this.configurationTuples.addTuple(Config.mrv);

		final List<String> timeslotRoomChoiceList = new ArrayList<String>();
		// Default value has to be the first entry
		timeslotRoomChoiceList.add(Config.CONST_LEAST_CONSTRAINING_VALUES_HEURISTIC);
		timeslotRoomChoiceList.add(Config.CONST_ACTIVITY_EVAL_HEURISTIC);
		timeslotRoomChoiceList.add(Config.CONST_NONE);

		Config.timeslotRoomChoice = new ListAlgorithmTuple(
				Messages.getString("TimetableExtensionAlgorithm.shortTimeslotRoomChoice"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longTimeslotRoomChoice"), //$NON-NLS-1$
				timeslotRoomChoiceList, 0);

		this.configurationTuples.addTuple(Config.timeslotRoomChoice);

		// Statustuple
		Status.numberOfPossibleTimetables = new StringAlgorithmTuple(
				Messages.getString("TimetableExtensionAlgorithm.shortNumberOfPossibleTimetables"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longNumberOfPossibleTimetables"), //$NON-NLS-1$
				null);

		this.statusTuples.addTuple(Status.numberOfPossibleTimetables);

		Status.feasiblePlanFound = new BooleanAlgorithmTuple(
				Messages.getString("TimetableExtensionAlgorithm.shortFeasiblePlanFound"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longFeasiblePlanFound"), //$NON-NLS-1$
				IAlgorithmTuple.AlgorithmTupleNature.BOOLEAN, false);

		this.statusTuples.addTuple(Status.feasiblePlanFound);

		Status.searchRoom = new BigIntervalAlgorithmTuple(
				Messages.getString("TimetableExtensionAlgorithm.shortSearchRoom"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longSearchRoom"), "0", null, 0); //$NON-NLS-1$ //$NON-NLS-2$

		this.statusTuples.addTuple(Status.searchRoom);

		Status.penalty = new StringAlgorithmTuple(Messages.getString("TimetableExtensionAlgorithm.shortPenalty"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.longPenalty"), //$NON-NLS-1$
				Messages.getString("TimetableExtensionAlgorithm.penaltyValue")); //$NON-NLS-1$

		this.statusTuples.addTuple(Status.penalty);

		Status.cancelTuple = AbstractAlgorithm.addCancelTuple(this.statusTuples,
				Messages.getString("TimetableExtensionAlgorithm.cancelTuple")); //$NON-NLS-1$
		Status.finishTuple = AbstractAlgorithm.addFinishTuple(this.statusTuples,
				Messages.getString("TimetableExtensionAlgorithm.statusTuple")); //$NON-NLS-1$
	}

	@Override
	public final String getLongDescription() {
		return Messages.getString("TimetableExtensionAlgorithm.longDescription"); //$NON-NLS-1$
	}

	@Override
	public final String getName() {
		return Messages.getString("TimetableExtensionAlgorithm.name"); //$NON-NLS-1$
	}

	@Override
	public final long getUID() {
		return -6639917032922434711L;
	}

	@Override
	public final boolean isPreconditionFulfilled(final IProject project, final ITimetable timetable) {
		final IFeasibilityCheckingFunctionResult fcfr = AlgorithmComponent.getInstance().getFeasibilityChecking()
				.checkFeasibilityWithInformations(project, timetable);

		if (fcfr.isValid() && !fcfr.isComplete()
				&& AlgorithmComponent.getInstance().getConsistencyChecking().checkConsistency(project)) {
			return true;
		}
		return false;
	}

	@Override
	public final void resetToDefaultValues() {
		Config.degree.setValueForced(true);
		Config.mrv.setValueForced(true);
		Config.timeslotRoomChoice.setSelectedIndexForced(0);
	}

	@Override
	public final void start(final IProject actualProject, final ITimetable timetable) {
		if (actualProject == null) {
			throw new IllegalArgumentException("Stdplanerstellung: project == null");
		}

		if (!this.isPreconditionFulfilled(actualProject, timetable)) {
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");
		}

		this.project = actualProject;
		// aux and config are static, so all instances share one search state. Starting a second
		// run replaces the state of any run still in progress.
		config = new Config();
		aux = new AuxVariables(this.project.getTimeslots(), this.project.getRooms(), this.project.getCourseActivities(),
				timetable);

		this.initialiseStatusTuplesBeforeStart();

		this.fireStatusChanged(this);

		final AbstractAlgorithmRunThread thread = new AbstractAlgorithmRunThread() {

			@Override
			protected void finished(final IAlgorithm.AlgorithmExitCode exitCode) {
				if (Status.cancelTuple.isCancel()) {
					Status.finishTuple
							.setMessage(Messages.getString("TimetableExtensionAlgorithm.finishTupleMessageAborted")); //$NON-NLS-1$
				} else {
					Status.finishTuple
							.setMessage(Messages.getString("TimetableExtensionAlgorithm.finishTupleMessageTerminated")); //$NON-NLS-1$
					// On normal termination the cancel tuple is set as well, so its state reports
					// that the run is over. The message stays the terminated one because isCancel
					// was checked first.
					Status.cancelTuple.cancel();
				}

				Status.finishTuple.setFinished(exitCode);
				Status.searchRoom.setValue(aux.numberOfTestedDomainValues);
				// Closes the transaction opened in performAlgorithm. Appointment writes from
				// handleTimetableStoring become part of it.
				aux.database.endTransaction();

				TimetableExtensionAlgorithm.this.fireStatusChanged(TimetableExtensionAlgorithm.this);

				if (aux.debug) {
					TimetableExtensionAlgorithm.this.checkTimetableFeasibility();
				}
			}

			@Override
			protected IAlgorithm.AlgorithmExitCode performAlgorithm() throws AlgorithmHasStoppedException {
				// All appointment edits and creations of this run happen inside this transaction.
				aux.database.beginTransaction();
				final IAlgorithm.AlgorithmExitCode exitCode = TimetableExtensionAlgorithm.this.createTimetable();
				return exitCode;
			}
		};
		thread.start();
	}

	/**
	 * Stellt die kantenbasierte Konsistenz der FollowsTo-Beziehungen her. Wird
	 * die Domain einer Activity verändert, werden deren Kanten erneut in die
	 * Warteschlange aufgenommen, bis keine Änderung mehr erfolgt. Im
	 * Löschmodus werden alle Kanten geprüft und unpassende Domainelemente
	 * entfernt, sonst werden ausgehend von der zuletzt belegten Activity
	 * Domainelemente mit dem übergebenen Label markiert.
	 */
	private void arcConsistency3(final int no, final boolean delete, final int label) {
		// The mode must match the argument. Delete mode, used once from createDomains, passes a
		// negative ID and checks every FollowsTo edge. Label mode passes the just-assigned
		// activity and starts only from its edges.
		if ((no >= 0) && delete || (no < 0) && !delete) {
			throw new RuntimeException("AC3 hat falschen Auftrag erhalten");
		}

		final IActivity lastAssignedActivity = aux.noActivities.getT(no);
		final Deque<IActivity[]> queue = new LinkedList<IActivity[]>();

		if (delete) {
			for (final IActivity activity : aux.activities) {
				final int activityID = aux.noActivities.getIDAsInt(activity);
				for (final IActivity neighbour : aux.neighbourhoodC9[activityID]) {
					queue.addLast(new IActivity[] { activity, neighbour });
				}
			}
		} else {
			for (final IActivity neighbour : aux.neighbourhoodC9[no]) {
				queue.addLast(new IActivity[] { lastAssignedActivity, neighbour });
			}
		}

		while (!queue.isEmpty()) {
			final IActivity[] firstElement = queue.removeFirst();
			final int activity1ID = aux.noActivities.getIDAsInt(firstElement[0]);
			final int activity2ID = aux.noActivities.getIDAsInt(firstElement[1]);

			final IActivity followsTo0 = firstElement[0].getFollowsTo();
			final IActivity followsTo1 = firstElement[1].getFollowsTo();

			// Each edge is normalised so the predecessor's domain is passed first and the
			// successor's second. The queued pair may come in either direction.
			if ((followsTo0 != null) && followsTo0.equals(firstElement[1])) {
				int resultValue;

				if (delete) {
					resultValue = this.followsToIntersectionAndDelete(aux.domains[activity2ID],
							aux.domains[activity1ID], activity2ID, activity1ID);
				} else {
					resultValue = this.followsToIntersectionAndLabel(aux.domains[activity2ID],
							aux.domains[activity1ID], activity2ID, activity1ID, label);
				}

				// When a side's domain shrank, its FollowsTo edges are queued again so the
				// reduction propagates along chains until nothing changes. Result 1 means the
				// first-passed domain shrank, 2 the second, and 3 both.
				if (resultValue == 1) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity2ID]) {
						queue.addLast(new IActivity[] { firstElement[1], neighbour });
					}
				} else if (resultValue == 2) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity1ID]) {
						queue.addLast(new IActivity[] { firstElement[0], neighbour });
					}
				} else if (resultValue == 3) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity1ID]) {
						queue.addLast(new IActivity[] { neighbour, firstElement[0] });
					}
					for (final IActivity neighbour : aux.neighbourhoodC9[activity2ID]) {
						queue.addLast(new IActivity[] { firstElement[1], neighbour });
					}
				}
			} else if ((followsTo1 != null) && followsTo1.equals(firstElement[0])) {
				int resultValue;

				if (delete) {
					resultValue = this.followsToIntersectionAndDelete(aux.domains[activity1ID],
							aux.domains[activity2ID], activity1ID, activity2ID);
				} else {
					resultValue = this.followsToIntersectionAndLabel(aux.domains[activity1ID],
							aux.domains[activity2ID], activity1ID, activity2ID, label);
				}

				if (resultValue == 1) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity1ID]) {
						queue.addLast(new IActivity[] { firstElement[0], neighbour });
					}
				} else if (resultValue == 2) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity2ID]) {
						queue.addLast(new IActivity[] { firstElement[1], neighbour });
					}
				} else if (resultValue == 3) {
					for (final IActivity neighbour : aux.neighbourhoodC9[activity1ID]) {
						queue.addLast(new IActivity[] { neighbour, firstElement[0] });
					}
					for (final IActivity neighbour : aux.neighbourhoodC9[activity2ID]) {
						queue.addLast(new IActivity[] { firstElement[1], neighbour });
					}
				}
			}
		}
	}

	/**
	 * Baut die Nachbarschaften der Activities nach den Belegungsbedingungen
	 * auf.
	 */
	private void buildNeighbourhoods() {
		// The result type is an array of sets, so raw arrays are created and filled per index.
		// Every index must be filled before any neighbour is added.
		aux.neighbourhoodC2 = new Set[aux.accs];
		aux.neighbourhoodC3b = new Set[aux.accs];
		aux.neighbourhoodC3m = new Set[aux.accs];
		aux.neighbourhoodC3o = new Set[aux.accs];
		aux.neighbourhoodC9 = new Set[aux.accs];
		aux.neighbourhoodC10 = new Set[aux.accs];

		for (int i = 0; i < aux.accs; i++) {
			aux.neighbourhoodC2[i] = new HashSet<IActivity>();
			aux.neighbourhoodC3b[i] = new HashSet<IActivity>();
			aux.neighbourhoodC3m[i] = new HashSet<IActivity>();
			aux.neighbourhoodC3o[i] = new HashSet<IActivity>();
			aux.neighbourhoodC9[i] = new HashSet<IActivity>();
			aux.neighbourhoodC10[i] = new HashSet<IActivity>();
		}

		// Leider Kreuzprodukt n^2
		for (final IActivity i : aux.activities) {
			final Collection<? extends ITeacher> iTeachers = i.getTeachers();
			final ICourse iCourse = i.getCourse();
			final Collection<? extends IBlock> iBlocks = iCourse.getBlocks();
			final int iID = aux.noActivities.getIDAsInt(i);

			for (final IActivity j : aux.activities) {
				final int jID = aux.noActivities.getIDAsInt(j);
				final ICourse jCourse = j.getCourse();

				// Selber Kurs/selbe Activity
				if (iCourse.equals(jCourse) && i.equals(j)) {
					continue;
				}

				// FollowsTo
				final IActivity iFollowsToActivity = i.getFollowsTo();
				// FollowsTo neighbourhood is made symmetric, so AC-3 can reach an edge from either
				// end. The other neighbourhoods are filled from i's side only, and become
				// symmetric only because the double loop visits every ordered pair.
				if ((iFollowsToActivity != null) && iFollowsToActivity.equals(j)) {
					aux.neighbourhoodC9[iID].add(j);
					aux.neighbourhoodC9[jID].add(i);
				}

				// Selber Block
				for (final IBlock iBlock : iBlocks) {
					for (final IBlock jBlock : jCourse.getBlocks()) {
						if (iBlock.equals(jBlock)) {
							aux.neighbourhoodC3b[iID].add(j);
						}

						final int iNature = iBlock.getNature();
						final int jNature = jBlock.getNature();
						final ICSC iCSC = iBlock.getCSCPreferences().getCSC();
						final ICSC jCSC = jBlock.getCSCPreferences().getCSC();

						// BLOCK NATURE
						if ((iNature == 2) && (jNature == 1) && iCSC.equals(jCSC)) {
							aux.neighbourhoodC3o[iID].add(j);
						}

						if ((iNature == 1) && (jNature == 2) && iCSC.equals(jCSC)) {
							aux.neighbourhoodC3m[iID].add(j);
						}
					}
				}

				// selber Teacher
				for (final ITeacher iTeacher : iTeachers) {

					for (final ITeacher jTeacher : j.getTeachers()) {
						if (iTeacher.equals(jTeacher)) {
							aux.neighbourhoodC2[iID].add(j);

							// Only teachers with a positive daily maximum produce C10 neighbours.
							// A maximum of 0 or less disables the daily limit.
							if (iTeacher.getMaxActivitiesPerDay() > 0) {
								aux.neighbourhoodC10[iID].add(j);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Überprüft ob ein Belegungsplan gültig ist.
	 */
	private void checkTimetableFeasibility() {
		if (Status.feasiblePlanFound.getValue()) {
			final IFeasibilityCheckingFunctionResult fcfr = AlgorithmComponent.getInstance()
					.getFeasibilityChecking()
					.checkFeasibilityWithInformations(this.project, aux.iTimetable);
			if (!fcfr.isValid()) {
				System.err.println(fcfr.getCompletenessViolationsAsStrings());
				System.err.println(fcfr.getValidityViolationsAsStrings());
				this.showErrorDialog();
			}
		}
	}

	/**
	 * Erstellt die Domains aller CourseActivities (Menge aller Timeslot-Raum
	 * Tupel die keine Raumbedingungen verletzen) und speichert sie in den
	 * DomainListen ab.
	 */
	private void createDomains() {
		aux.domains = new List[aux.accs];

		for (final IActivity activity : aux.activities) {
			final int activityID = aux.noActivities.getIDAsInt(activity);
			aux.domains[activityID] = new LinkedList<DomainElement>();
			// Starts from all project timeslots. An appointment with a timeslot but no room
			// narrows this to that single timeslot, while rooms are still filtered below.
			Collection<ITimeslot> timeslots = (Collection<ITimeslot>) aux.timeslots;

			final IAppointment appointment = aux.iTimetable.getAppointment(activity);
			if (appointment != null) {
				final ITimeslot timeslot = appointment.getTimeslot();

				if (timeslot == null) {
					throw new IllegalArgumentException(
							"Ein Appointment des zu ergänzenden Plans besitzt kein Zeitfenster"); //$NON-NLS-1$
				} else {
					final IRoom room = appointment.getRoom();
					// A complete appointment fixes the activity to exactly one pair and skips all
					// room and timeslot rules. Its domain size is therefore 1.
					if (room != null) {
						// Falls Appointment Timeslot und Raum besitzt:
						// Setzte Tupel in Domain
						aux.domains[activityID].add(new DomainElement(aux.noTimeslots.getIDAsInt(timeslot),
								aux.noRooms.getIDAsInt(room)));
						aux.domainSizes[activityID] = 1;
						continue;
					} else {
						// Falls Timeslot gesetzt wurde aber nicht der Raum
						timeslots = new HashSet<ITimeslot>();
						timeslots.add(timeslot);
					}
				}
			}

			final ITimeslot timeslotLocked = activity.getTimeslotLocked();
			final IRoom roomLocked = activity.getRoomLocked();
			final ICourse course = activity.getCourse();
			int size;

			// Tutorials are sized by their maximum size, other courses by their course size. A
			// room qualifies when its capacity is at least this value.
			if (course instanceof ITutorial) {
				final ITutorial tutorial = (ITutorial) course;
				size = tutorial.getMaxSize();
			} else {
				size = course.getSize();
			}

			timeslotLoop: for (final ITimeslot timeslot : timeslots) {
				// 7. LVE auf Timeslot gelockt
				if ((timeslotLocked != null) && !timeslot.equals(timeslotLocked)) {
					continue;
				}
				// 7. Timeslot für die LVE verboten
				if (activity.getTimeslotsForbidden().contains(timeslot)) {
					continue;
				}
				// 9. Timeslot für einen Teacher verboten
				for (final ITeacher teacher : activity.getTeachers()) {
					if (teacher.getTimeslotsForbidden().contains(timeslot)) {
						continue timeslotLoop;
					}
				}

				roomLoop: for (final IRoom room : aux.rooms) {
					// 6. LVE auf Raum gelockt
					if ((roomLocked != null) && !roomLocked.equals(room)) {
						continue;
					}
					// 6. Raum für die LVE verboten
					if (activity.getRoomsForbidden().contains(room)) {
						continue;
					}
					// 5. Größe des Raumes muss ausreichen
					if (room.getCapacity() < size) {
						continue;
					}
					// 4. Raumattribute müssen passen
					final Set<? extends IResource> resources = room.getResources();

					// The room must offer every needed resource and none of the forbidden ones. An
					// activity with no needed resources accepts any room here.
					if (!resources.containsAll(activity.getResourcesNeeded())) {
						continue;
					}

					for (final IResource resource : activity.getResourcesForbidden()) {
						if (resources.contains(resource)) {
							continue roomLoop;
						}
					}
					// 7. Raum im Timeslot nicht verfügbar
					if (!room.getTimeslotsAvailable().contains(timeslot)) {
						continue;
					}

					// Tupel ist gut? Setzte in Domain
					aux.domains[activityID].add(new DomainElement(aux.noTimeslots.getIDAsInt(timeslot),
							aux.noRooms.getIDAsInt(room)));
				}
			}

			aux.domainSizes[activityID] = aux.domains[activityID].size();
		}

		// Ausfiltern von Domainelementen die zu unerreichbaren Folgedomains
		// führen
		this.arcConsistency3(-1, true, -1);

		// Falls leere Domains vorhanden sind, Nutzer darauf hinweisen
		for (int i = 0; i < aux.accs; i++) {
			if (aux.domainSizes[i] == 0) {
				final IActivity activity = aux.noActivities.getT(i);
				final ICourse course = activity.getCourse();
				String iCourseName = null;
				if (course instanceof ILecture) {
					iCourseName = Messages.getString("TimetableExtensionAlgorithm.lecture"); //$NON-NLS-1$
				} else if (course instanceof IExercise) {
					iCourseName = Messages.getString("TimetableExtensionAlgorithm.exercise") + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ ((IExercise) course).getNumber();
				} else if (course instanceof ITutorial) {
					iCourseName = Messages.getString("TimetableExtensionAlgorithm.tutorial") + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ ((ITutorial) course).getNumber();
				}

				aux.longMessage.add(Messages.getString("TimetableExtensionAlgorithm.errorA") + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ course.getModule().getName() + " " + iCourseName + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("TimetableExtensionAlgorithm.event") + " " + activity.getNumber()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// The collected messages for empty domains are shown when the run finishes.
		// createTimetable adds the generic message only if this list stayed empty.
		if (!aux.longMessage.isEmpty()) {
			Status.finishTuple.setLongMessage(aux.longMessage);
		}
	}

	/**
	 * Kernmethode zur Erstellung des Plans.
	 * 
	 * @throws AlgorithmHasStoppedException
	 *             Wird ausgeworfen wenn der algorithmus abgebrochen wurde
	 */
	private IAlgorithm.AlgorithmExitCode createTimetable() throws AlgorithmHasStoppedException {
		// Aufbau der Datenstrukturen
		this.buildNeighbourhoods();
		this.createDomains();

		// Backtracking-Suche
		final boolean found = this.searchForTimetable(1);

		if (found) {
			this.handleTimetableStoring();

			// The penalty is computed on the found assignment, formatted with two decimals.
			// Double.MAX_VALUE is passed as the upper bound.
			Status.penalty.setValue(String.format("%1$.2f",
					EvaluationFunction.evaluate(this.project, aux.timetable, aux.numberationStorage, Double.MAX_VALUE)));
			return IAlgorithm.AlgorithmExitCode.TERMINATED_WITH_RESULT;
		} else {
			if (aux.longMessage.isEmpty()) {
				aux.longMessage.add(Messages.getString("TimetableExtensionAlgorithm.noPlanFound")); //$NON-NLS-1$
				Status.finishTuple.setLongMessage(aux.longMessage);
			}
		}
		return IAlgorithm.AlgorithmExitCode.TERMINATED_WITHOUT_RESULT;
	}

	/**
	 * Wählt die Aktivität mit den meisten Nachbarn aus.
	 * 
	 * @return Aktivität die den größten Grad besitzt.
	 */
	private int degree() {
		int maxNumberOfConstraints = 0;
		int iDOfActivityWithMaxNumberOfConstraints = -1;

		for (int i = 0; i < aux.accs; i++) {
			final int numberOfConstraints = aux.neighbourhoodC10[i].size() + aux.neighbourhoodC2[i].size()
					+ aux.neighbourhoodC9[i].size() + aux.neighbourhoodC3b[i].size() + aux.neighbourhoodC3m[i].size()
					+ aux.neighbourhoodC3o[i].size();

			// Strict comparison keeps the lowest ID among ties. When no activity has any
			// neighbour, the first unassigned one is used instead.
			if (maxNumberOfConstraints < numberOfConstraints) {
				maxNumberOfConstraints = numberOfConstraints;
				iDOfActivityWithMaxNumberOfConstraints = i;
			}
		}

		if (iDOfActivityWithMaxNumberOfConstraints == -1) {
			return this.nextUnassignedActivity();
		}

		return iDOfActivityWithMaxNumberOfConstraints;
	}

	/**
	 * Filter für Follows-To Beziehungen der Activities.
	 * 
	 * @param domain1
	 *            Domain der Ursprung-Activity
	 * @param domain2
	 *            Domain der Folgeactivity
	 * @param activity1ID
	 *            ID der Ursprungactivity
	 * @param activity2ID
	 *            ID der Folgeactivity
	 * @return 1 wenn Domainelemente von der Ursprungactivity gelöscht wurden,
	 *         2 wenn Domainelemente von der Folgeactivity gelöscht wurden,
	 *         3 wenn Domainelemente beider Activities gelöscht wurden,
	 *         0 wenn keine gelöscht wurden.
	 */
	private int followsToIntersectionAndDelete(final List<DomainElement> domain1, final List<DomainElement> domain2,
			final int activity1ID, final int activity2ID) {
		int returnValue = 0;
		boolean intersection = false;
		final Iterator<DomainElement> iterator = domain1.iterator();

		while (iterator.hasNext()) {
			final DomainElement domainElement1 = iterator.next();
			final ITimeslot timeslot1 = aux.noTimeslots.getT(domainElement1.timeslotID);
			intersection = false;

			for (final DomainElement domainElement2 : domain2) {
				final ITimeslot timeslot2 = aux.noTimeslots.getT(domainElement2.timeslotID);

				// The successor must sit in the next hour of the same day. Example: a predecessor
				// at day 2, hour 3 keeps its value only if the successor's domain holds a day 2,
				// hour 4 timeslot. Rooms are ignored.
				if (((timeslot1.getHour() + 1) == timeslot2.getHour()) && (timeslot1.getDay() == timeslot2.getDay())) {
					intersection = true;
					break;
				}
			}

			if (!intersection) {
				iterator.remove();
				aux.domainSizes[activity1ID]--;
				returnValue = 1;
			}
		}

		intersection = false;
		final Iterator<DomainElement> iterator1 = domain2.iterator();

		while (iterator1.hasNext()) {
			final DomainElement domainElement2 = iterator1.next();
			final ITimeslot timeslot2 = aux.noTimeslots.getT(domainElement2.timeslotID);
			intersection = false;

			for (final DomainElement domainElement1 : domain1) {
				final ITimeslot timeslot1 = aux.noTimeslots.getT(domainElement1.timeslotID);

				if (((timeslot2.getHour() - 1) == timeslot1.getHour()) && (timeslot1.getDay() == timeslot2.getDay())) {
					intersection = true;
					break;
				}
			}

			if (!intersection) {
				iterator1.remove();
				aux.domainSizes[activity2ID]--;
				// Result codes combine: 1 means only domain1 lost elements, 2 only domain2, and 3
				// both. The caller uses this to decide which edges to queue again.
				returnValue |= 2;
			}
		}

		return returnValue;
	}

	/**
	 * Labelt die Domainelemente für die kein passendes Element in der anderen
	 * Domain existiert.
	 * 
	 * @param domain1
	 *            Ursprungdomain
	 * @param domain2
	 *            Folgedomain
	 * @param activity1ID
	 *            ID der Ursprungactivity
	 * @param activity2ID
	 *            ID der Folgeactivity
	 * @param label
	 *            Label an das die Domainelemente geschrieben werden sollen
	 * @return 1 wenn Domainelemente von der Ursprungactivity gelöscht wurden,
	 *         2 wenn Domainelemente von der Folgeactivity gelöscht wurden,
	 *         3 wenn Domainelemente beider Activities gelöscht wurden,
	 *         0 wenn keine gelöscht wurden.
	 */
	private int followsToIntersectionAndLabel(final List<DomainElement> domain1, final List<DomainElement> domain2,
			final int activity1ID, final int activity2ID, final int label) {
		int returnValue = 0;

		// With the predecessor assigned and the successor open, only successor values at the
		// assigned hour + 1 on the same day remain. The second branch mirrors this with hour - 1
		// for an open predecessor. When both are assigned, nothing changes and 0 is returned.
		if ((aux.timetable[0][activity1ID] != FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity1ID] != FeasibilityCheckingFunction.NO_ROOM)
				&& (aux.timetable[0][activity2ID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity2ID] == FeasibilityCheckingFunction.NO_ROOM)) {
			final ITimeslot tableTimeslot = aux.noTimeslots.getT(aux.timetable[0][activity1ID]);

			for (final DomainElement domainElement : domain2) {
				final ITimeslot timeslot = aux.noTimeslots.getT(domainElement.timeslotID);

				// Only label-0 elements are relabelled and counted, so an element hidden earlier
				// is never counted twice in domainSizes.
				if (((domainElement.label == 0) && (timeslot.getHour() != (tableTimeslot.getHour() + 1)))
						|| ((domainElement.label == 0) && (timeslot.getDay() != tableTimeslot.getDay()))) {
					domainElement.label = label;
					aux.domainSizes[activity2ID]--;
					returnValue = 2;
				}
			}
			return returnValue;
		} else if ((aux.timetable[0][activity1ID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity1ID] == FeasibilityCheckingFunction.NO_ROOM)
				&& (aux.timetable[0][activity2ID] != FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity2ID] != FeasibilityCheckingFunction.NO_ROOM)) {
			final ITimeslot tableTimeslot = aux.noTimeslots.getT(aux.timetable[0][activity2ID]);

			for (final DomainElement domainElement : domain1) {
				final ITimeslot timeslot = aux.noTimeslots.getT(domainElement.timeslotID);

				if (((domainElement.label == 0) && (timeslot.getHour() != (tableTimeslot.getHour() - 1)))
						|| ((domainElement.label == 0) && (timeslot.getDay() != tableTimeslot.getDay()))) {
					domainElement.label = label;
					aux.domainSizes[activity1ID]--;
					returnValue = 1;
				}
			}
			return returnValue;
		} else if ((aux.timetable[0][activity1ID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity1ID] == FeasibilityCheckingFunction.NO_ROOM)
				&& (aux.timetable[0][activity2ID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][activity2ID] == FeasibilityCheckingFunction.NO_ROOM)) {
			// When both are open, each side keeps a value only if the other side has a
			// still-available partner one hour apart on the same day.
			boolean intersection = false;

			for (final DomainElement domainElement1 : domain1) {
				final ITimeslot timeslot1 = aux.noTimeslots.getT(domainElement1.timeslotID);
				intersection = false;

				if (domainElement1.label == 0) {
					for (final DomainElement domainElement2 : domain2) {
						final ITimeslot timeslot2 = aux.noTimeslots.getT(domainElement2.timeslotID);

						if (((domainElement2.label == 0) && ((timeslot1.getHour() + 1) == timeslot2.getHour()))
								&& (timeslot1.getDay() == timeslot2.getDay())) {
							intersection = true;
							break;
						}
					}

					if (!intersection) {
						domainElement1.label = label;
						aux.domainSizes[activity1ID]--;
						returnValue = 1;
					}
				}
			}

			intersection = false;

			for (final DomainElement domainElement2 : domain2) {
				final ITimeslot timeslot2 = aux.noTimeslots.getT(domainElement2.timeslotID);
				intersection = false;

				if (domainElement2.label == 0) {
					for (final DomainElement domainElement1 : domain1) {
						final ITimeslot timeslot1 = aux.noTimeslots.getT(domainElement1.timeslotID);

						if (((domainElement1.label == 0) && (timeslot1.getHour() == (timeslot2.getHour() - 1)))
								&& (timeslot1.getDay() == timeslot2.getDay())) {
							intersection = true;
							break;
						}
					}

					if (!intersection) {
						domainElement2.label = label;
						aux.domainSizes[activity2ID]--;
						returnValue |= 2;
					}
				}
			}
			return returnValue;
		}
		return returnValue;
	}

	/**
	 * Forwardchecking-Algorithmus um die Domains der Nachbarknoten zu
	 * verkleinern. Das Vergeben eines Timeslot-Raum Tupels eines Knotens soll
	 * die gleichen Timeslots der direkten Nachbarn sperren.
	 * 
	 * @param label
	 *            Label mit dem die Domainelemente markiert werden sollen
	 * @param no
	 *            ID der Aktivity die soeben mit einem Tupel versehen wurde
	 */
	private void forwardChecking(final int label, final int no) {
		final IActivity assignedActivity = aux.noActivities.getT(no);

		// Timeslotgleichheit markieren (FC) (8.a)
		for (final IActivity neighbour : aux.neighbourhoodC2[no]) {
			final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

			// Timeslot exclusion is applied only to unassigned neighbours. Assigned ones keep
			// their chosen value.
			if ((aux.timetable[0][neighbourID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] == FeasibilityCheckingFunction.NO_ROOM)) {
				this.labelWithSpecificTimeslot(aux.domains[neighbourID], aux.timetable[0][no], label,
						neighbourID);
			}
		}

		// Timeslotgleichheit markieren (FC) (8.a)
		for (final IActivity neighbour : aux.neighbourhoodC3b[no]) {
			final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

			if ((aux.timetable[0][neighbourID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] == FeasibilityCheckingFunction.NO_ROOM)) {
				this.labelWithSpecificTimeslot(aux.domains[neighbourID], aux.timetable[0][no], label,
						neighbourID);
			}
		}

		// Timeslotgleichheit markieren (FC) (8.a)
		for (final IActivity neighbour : aux.neighbourhoodC3m[no]) {
			final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

			if ((aux.timetable[0][neighbourID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] == FeasibilityCheckingFunction.NO_ROOM)) {
				this.labelWithSpecificTimeslot(aux.domains[neighbourID], aux.timetable[0][no], label,
						neighbourID);
			}
		}

		// Timeslotgleichheit markieren (FC) (8.a)
		for (final IActivity neighbour : aux.neighbourhoodC3o[no]) {
			final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

			if ((aux.timetable[0][neighbourID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] == FeasibilityCheckingFunction.NO_ROOM)) {
				this.labelWithSpecificTimeslot(aux.domains[neighbourID], aux.timetable[0][no], label,
						neighbourID);
			}
		}

		// Raumsperrung FC (8.b)
		for (int i = 0; i < aux.accs; i++) {
			if ((aux.timetable[0][i] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][i] == FeasibilityCheckingFunction.NO_ROOM)) {
				this.labelWithSpecificTimeslotSlotRoomTuple(aux.domains[i], aux.timetable[0][no], aux.timetable[1][no],
						label, i);
			}
		}

		final int dayOfAssignedActivity = aux.noTimeslots.getT(aux.timetable[0][no]).getDay();

		for (final ITeacher teacher : assignedActivity.getTeachers()) {
			final int maxActivitesPerDay = teacher.getMaxActivitiesPerDay();

			if (maxActivitesPerDay > 0) {
				// Counts this teacher's assigned neighbours on the same day, plus the activity
				// just assigned. Example: a maximum of 3 with two others already that day gives 3,
				// so that whole day is hidden for the teacher's remaining activities.
				int noOfActivities = 0;

				for (final IActivity neighbour : aux.neighbourhoodC10[no]) {
					final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

					if ((aux.timetable[0][neighbourID] != FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] != FeasibilityCheckingFunction.NO_ROOM)
							&& neighbour.getTeachers().contains(teacher)) {
						final int dayOfNeighbour = aux.noTimeslots.getT(aux.timetable[0][neighbourID]).getDay();

						if (dayOfAssignedActivity == dayOfNeighbour) {
							noOfActivities++;
						}
					}
				}
				noOfActivities++;

				// Hiding happens exactly when the count reaches the maximum. Earlier forward
				// checking has already hidden the day for the remaining activities before the
				// count could exceed it.
				if (noOfActivities == maxActivitesPerDay) {
					for (final IActivity neighbour : aux.neighbourhoodC10[no]) {
						final int neighbourID = aux.noActivities.getIDAsInt(neighbour);

						if ((aux.timetable[0][neighbourID] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][neighbourID] == FeasibilityCheckingFunction.NO_ROOM)
								&& neighbour.getTeachers().contains(teacher)) {
							this.labelWithSpecificDay(aux.domains[neighbourID], dayOfAssignedActivity, label,
									neighbourID);
						}
					}
				}
			}
		}

		// FollowsTo-Beziehungen der unbelegten Activities zur belegten
		// Activity prüfen
		for (int i = 0; i < aux.accs; i++) {
			if ((aux.timetable[0][i] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][i] == FeasibilityCheckingFunction.NO_ROOM)) {
				final IActivity iActivity = aux.noActivities.getT(i);
				final IActivity assignedActivityFollowsTo = assignedActivity.getFollowsTo();
				final IActivity iActivityFollowsTo = iActivity.getFollowsTo();

				if ((assignedActivityFollowsTo != null) && assignedActivityFollowsTo.equals(iActivity)) {
					this.followsToIntersectionAndLabel(aux.domains[i], aux.domains[no], i, no, label);
				} else if ((iActivityFollowsTo != null) && iActivityFollowsTo.equals(assignedActivity)) {
					this.followsToIntersectionAndLabel(aux.domains[no], aux.domains[i], no, i, label);
				}
			}
		}
		// Propagates the FollowsTo reductions made above further along chains, using the same
		// label so backtracking undoes them together.
		this.arcConsistency3(no, false, label);
	}

	/**
	 * Speichert die Belegungen in dem Plan ab.
	 */
	private void handleTimetableStoring() {
		for (int i = 0; i < aux.accs; i++) {
			final IActivity activity = aux.noActivities.getT(i);
			final IAppointment appointment = aux.iTimetable.getAppointment(activity);

			// An existing appointment is edited in place. Otherwise a new appointment is created
			// in the plan being extended.
			if (aux.iTimetable.getAppointment(activity) != null) {
				appointment.edit(aux.noRooms.getT(aux.timetable[1][i]), aux.noTimeslots.getT(aux.timetable[0][i]));
			} else {
				aux.database.createAppointment(aux.iTimetable, activity, aux.noRooms.getT(aux.timetable[1][i]),
						aux.noTimeslots.getT(aux.timetable[0][i]));
			}
		}
	}

	/**
	 * Initialisiert alle Statustuples zum Startbeginn des Algoritmus.
	 */
	private void initialiseStatusTuplesBeforeStart() {
		// The search space estimate is (rooms * timeslots) ^ activities, using all course
		// activities before filtering. Example: 10 rooms, 5 timeslots and 3 activities give 50^3 =
		// 125000, shown as "125E3". BigInteger avoids overflow.
		final BigInteger bigInteger = new BigInteger(String.valueOf(this.project.getRooms().size()))
				.multiply(new BigInteger(String.valueOf(this.project.getTimeslots().size())))
				.pow(this.project.getCourseActivities().size());

		final DecimalFormat decimalFormat = new DecimalFormat("###E0");
		final String numberOfPossibleTimetables = decimalFormat.format(bigInteger);

		Status.numberOfPossibleTimetables.setValue(numberOfPossibleTimetables);
		Status.searchRoom.setLowerValue(String.valueOf(0));
		Status.searchRoom.setValue(0);
		Status.searchRoom.setUpperValue(numberOfPossibleTimetables);
		Status.penalty.setValue(Messages.getString("TimetableExtensionAlgorithm.penaltyValue")); //$NON-NLS-1$
		Status.feasiblePlanFound.setValueForced(false);
		Status.cancelTuple.setCancel(false);
		Status.finishTuple.setFinished(IAlgorithm.AlgorithmExitCode.IS_RUNNING);
		Status.finishTuple.clearMessages();
	}

	/**
	 * Labelt bestimmte Tage in einer Domain.
	 * 
	 * @param domain
	 *            Domain an der das Labeln passiert
	 * @param day
	 *            Tag der herausgesucht werden soll
	 * @param label
	 *            Label das die zu löschenden Elemente bekommen
	 * @param activityID
	 *            ID der Activity entsprechend der Domain
	 */
	private void labelWithSpecificDay(final List<DomainElement> domain, final int day, final int label,
			final int activityID) {
		for (final DomainElement domainElement : domain) {
			// Hides every still-available value on the given day, whatever its hour or room.
			final int actualDay = aux.noTimeslots.getT(domainElement.timeslotID).getDay();

			if ((domainElement.label == 0) && (actualDay == day)) {
				domainElement.label = label;
				aux.domainSizes[activityID]--;
			}
		}
	}

	/**
	 * Labelt bestimmte TimeslotIDs in der Domains.
	 * 
	 * @param domain
	 *            Domain an der das Labeln passiert
	 * @param timeslotID
	 *            ID des Timeslot der herausgesucht werden soll
	 * @param label
	 *            Label das die zu löschenden Elemente bekommen
	 * @param activityID
	 *            ID der Activity entsprechend der Domain
	 */
	private void labelWithSpecificTimeslot(final List<DomainElement> domain, final int timeslotID, final int label,
			final int activityID) {
		for (final DomainElement domainElement : domain) {
			if ((domainElement.label == 0) && (domainElement.timeslotID == timeslotID)) {
				domainElement.label = label;
				aux.domainSizes[activityID]--;
			}
		}
	}

	/**
	 * Labelt bestimmt Timeslot-Raum Tupel in den Domains.
	 * 
	 * @param domain
	 *            Domain an der das Labeln passiert
	 * @param timeslotID
	 *            ID des Timeslot der herausgesucht werden soll
	 * @param roomID
	 *            ID des Raumes der herausgesucht werden soll
	 * @param label
	 *            Label das die zu löschenden Elemente bekommen
	 * @param activityID
	 *            ID der Activity entsprechend der Domain
	 */
	private void labelWithSpecificTimeslotSlotRoomTuple(final List<DomainElement> domain, final int timeslotID,
			final int roomID, final int label, final int activityID) {
		for (final DomainElement actualDomainElement : domain) {
			if ((actualDomainElement.label == 0) && (actualDomainElement.timeslotID == timeslotID)
					&& (actualDomainElement.roomID == roomID)) {
				actualDomainElement.label = label;
				aux.domainSizes[activityID]--;
			}
		}
	}

	/**
	 * Wählt die unbelegte Aktivität aus, welche den kleinsten Domain besitzt.
	 * 
	 * @return Aktivität die den kleinsten Domain besitzt.
	 */
	private int mrv() {
		int minDomainSize = aux.maxDomainSize;
		int activityWithMinDomainSize = -1;

		for (int k = 0; k < aux.accs; k++) {
			// Strict comparison against maxDomainSize means an activity whose live domain equals
			// that bound is never picked here. The fallback then returns the first unassigned
			// activity.
			if (aux.timetable[0][k] == FeasibilityCheckingFunction.NO_TIMESLOT && aux.timetable[1][k] == FeasibilityCheckingFunction.NO_ROOM) {
				if (aux.domainSizes[k] < minDomainSize) {
					minDomainSize = aux.domainSizes[k];
					activityWithMinDomainSize = k;
				}
			}
		}

		if (activityWithMinDomainSize == -1) {
			return this.nextUnassignedActivity();
		}
		return activityWithMinDomainSize;
	}

	/**
	 * Gibt die ID der ersten noch unbelegten Activity zurück.
	 * 
	 * @return ID der nächsten Activity
	 */
	private int nextUnassignedActivity() {
		for (int i = 0; i < aux.accs; i++) {
			if ((aux.timetable[0][i] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][i] == FeasibilityCheckingFunction.NO_ROOM)) {
				return i;
			}
		}

		// Reached only if every activity is assigned while the search still asks for one. The
		// label check in searchForTimetable prevents that during normal recursion.
		throw new RuntimeException("Keine unbelegtes LVE waehrend der Rekursion gefunden");
	}

	/**
	 * Rekursive Suche nach einem Belegungsplan (Forwardchecking und
	 * Backtracking). Jede Rekursionsstufe belegt eine Activity.
	 * 
	 * @param label
	 *            Label das die aktuelle Rekursionsstufe repräsentiert und mit
	 *            dem Domainelemente zum Backtracking markiert werden.
	 * @return Knoten wurde mit einem korrekten Domainelement belegt.
	 * @throws AlgorithmHasStoppedException
	 *             Wird ausgeworfen wenn der algorithmus abgebrochen wurde
	 */
	private boolean searchForTimetable(final int label) throws AlgorithmHasStoppedException {

		// Labels start at 1 and grow by one per assigned activity, so reaching accs + 1 means
		// every filtered activity holds a timeslot-room pair. With zero activities the first call
		// already returns true.
		if (label == (aux.accs + 1)) {
			Status.feasiblePlanFound.setValueForced(true);
			this.fireStatusChanged(this);
			return true;
		} else if (Status.cancelTuple.isCancel()) {
			throw new AlgorithmHasStoppedException(IAlgorithm.AlgorithmExitCode.ABORTED_BY_USER_WITHOUT_RESULT);
		}

		// Any empty domain, assigned or not, makes this branch infeasible, so the search
		// backtracks before choosing an activity. An activity reported as having an empty domain
		// by createDomains therefore ends the whole search with no plan.
		for (int i = 0; i < aux.accs; i++) {
			if (aux.domainSizes[i] == 0) {
				return false;
			}
		}

		int no;
		// Degree is only consulted at depth 1, because it ignores assignments and counts static
		// neighbourhoods. Later depths use MRV, or else the first unassigned activity.
		if (label == 1) {
			if (config.isDegree) {
				no = this.degree();
			} else {
				no = this.nextUnassignedActivity();
			}
		} else {
			if (config.isMRV) {
				no = this.mrv();
			} else {
				no = this.nextUnassignedActivity();
			}
		}

		// Either sort reorders the chosen activity's domain in place before iteration. Labels
		// travel with the elements, so reordering does not disturb backtracking state.
		if (config.isLCV) {
			this.sortToLCV(no);
		} else if (config.isActivityEval) {
			this.sortToActivityEvaluation(no);
		}

		// A domain element is still available only while its label is 0. Any positive label names
		// the recursion depth whose forward checking hid it. That lets a failed branch restore
		// exactly its own exclusions through takeBackLabels.
		for (final DomainElement element : aux.domains[no]) {
			if (element.label == 0) {
				// Belegung
				aux.timetable[0][no] = element.timeslotID;
				aux.timetable[1][no] = element.roomID;

				aux.numberOfTestedDomainValues++;

				// Progress is pushed to the status tuples only every 1000 tested values, to limit
				// listener traffic. The final count is written in finished.
				if ((aux.numberOfTestedDomainValues % 1000) == 0) {
					Status.searchRoom.setValue(aux.numberOfTestedDomainValues);
					this.fireStatusChanged(this);
				}

				// Forward-Checking sperrt Domainelemente
				this.forwardChecking(label, no);

				// Nächste Dimension
				final boolean found = this.searchForTimetable(label + 1);
				if (found) {
					return true;
				}

				// Backtracking
				aux.timetable[0][no] = FeasibilityCheckingFunction.NO_TIMESLOT;
				aux.timetable[1][no] = FeasibilityCheckingFunction.NO_ROOM;
				this.takeBackLabels(label);
			}
		}

		return false;
	}

	/**
	 * Sortiert die Domainelemente nach dem aktuellen resultierenden Bewertungswert.
	 * 
	 * @param no
	 *            ID der Aktivität, die neue Label bekommen soll.
	 */
	private void sortToActivityEvaluation(final int no) {
		// Each candidate is temporarily written into the plan to score it, and the unassigned
		// marker is restored afterwards. The ascending sort then tries the lowest score first.
		for (final DomainElement element : aux.domains[no]) {
			if (element.label == 0) {
				aux.timetable[0][no] = element.timeslotID;
				aux.timetable[1][no] = element.roomID;

				element.sortValue = EvaluationFunction.evaluate(this.project, aux.timetable, aux.numberationStorage,
						Double.MAX_VALUE);

				aux.timetable[0][no] = FeasibilityCheckingFunction.NO_TIMESLOT;
				aux.timetable[1][no] = FeasibilityCheckingFunction.NO_ROOM;
			}
		}

		Collections.sort(aux.domains[no], new DomainComparator());
	}

	/**
	 * Sortiert die Domainelemente nach Least Constraining Value.
	 * 
	 * @param no
	 *            ID der Aktivität, die neue Label bekommen soll.
	 */
	private void sortToLCV(final int no) {
		// The negative label -2 cannot clash with recursion labels, which start at 1, or with 0.
		// Trial exclusions are therefore removed without touching real ones.
		final int lcvLabel = -2;
		int sumOfAllDomainValuesBefore = 0;

		// The sum covers open activities other than the candidate's. The candidate is assigned
		// during the trial, so both sums cover the same activities.
		for (int k = 0; k < aux.accs; k++) {
			if ((k != no) && (aux.timetable[0][k] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][k] == FeasibilityCheckingFunction.NO_ROOM)) {
				sumOfAllDomainValuesBefore += aux.domainSizes[k];
			}
		}

		for (final DomainElement element : aux.domains[no]) {
			if (element.label == 0) {
				aux.timetable[0][no] = element.timeslotID;
				aux.timetable[1][no] = element.roomID;

				this.forwardChecking(lcvLabel, no);

				int sumOfAllDomainValuesAfter = 0;

				for (int k = 0; k < aux.accs; k++) {
					if ((aux.timetable[0][k] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][k] == FeasibilityCheckingFunction.NO_ROOM)) {
						sumOfAllDomainValuesAfter += aux.domainSizes[k];
					}
				}
				// The sort value is the number of values the choice would hide from others.
				// Example: 40 before and 34 after give 6. The ascending sort tries the least
				// constraining values first.
				element.sortValue = sumOfAllDomainValuesBefore - sumOfAllDomainValuesAfter;

				aux.timetable[0][no] = FeasibilityCheckingFunction.NO_TIMESLOT;
				aux.timetable[1][no] = FeasibilityCheckingFunction.NO_ROOM;

				// Trial labels are cleared after the marker reset, because takeBackLabels only
				// touches unassigned activities.
				this.takeBackLabels(lcvLabel);
			}
		}

		Collections.sort(aux.domains[no], new DomainComparator());
	}

	/**
	 * Nimmt alle Labels eines bestimmten Labelzeichens zurück.
	 * 
	 * @param label
	 *            Label das zurückgenommen werden soll.
	 */
	private void takeBackLabels(final int label) {
		// Every restored element increments its activity's size, keeping domainSizes equal to the
		// number of label-0 elements.
		for (int i = 0; i < aux.accs; i++) {
			if ((aux.timetable[0][i] == FeasibilityCheckingFunction.NO_TIMESLOT) && (aux.timetable[1][i] == FeasibilityCheckingFunction.NO_ROOM)) {
				for (final DomainElement element : aux.domains[i]) {
					if (element.label == label) {
						element.label = 0;
						aux.domainSizes[i]++;
					}
				}
			}
		}
	}
}
