package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.exception.NotImplementedException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithmComponent;
import de.welvelia.themis.algorithm.interfaces.evaluation.IEvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IEvaluationFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.result.EvaluationFunctionResult;
import de.welvelia.themis.algorithm.struct.result.FeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult.ManualTimetableTimeslotEditingFunctionBestValidRoomResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult.ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ManualTimetableEditingFunction implements
		IManualTimetableEditingFunction {

	/**
	 * These statics hold per-call state, so concurrent calls on any instance overwrite each other.
	 */
	private static Numberations numberations;
	private static IProject project;
	private static MyTimetable myTimetable;

	/**
	 * Tries the activity in every given timeslot and sorts each timeslot into valid or forbidden
	 * maps for three cases: the original room, no room, and the best valid room. Before calling,
	 * the static numberations and myTimetable must already be set for the same project. This
	 * method mutates myTimetable and the activity's appointment.
	 */
	private static ManualTimetableTimeslotEditingFunctionResult performSwitches(
			IActivity activity, Collection<? extends ITimeslot> timeslots,
			Collection<? extends IRoom> rooms, int idActivity) {
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionBestValidRoomResult> bestValidPlacements = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionBestValidRoomResult>();
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsForOriginalRoom = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult>();
		Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsForOriginalRoom = new HashMap<ITimeslot, IFeasibilityCheckingFunctionResult>();
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsWithoutOriginalRoom = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult>();
		Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsWithoutOriginalRoom = new HashMap<ITimeslot, IFeasibilityCheckingFunctionResult>();

		MyAppointment myAppointment = myTimetable.timetable.get(activity);
		IRoom originalRoom = myAppointment.room;

		// set original room to "kein Raum"
		myTimetable.arrayTimetable[1][idActivity] = -2;

		// perform switches
		ICourse course = activity.getCourse();
		int courseSize = course.getSize();
		IRoom lockedRoom = activity.getRoomLocked();
		Set<? extends IRoom> forbiddenRooms = activity.getRoomsForbidden();
		for (ITimeslot timeslot : timeslots) {
			// change timeslot
			myTimetable.arrayTimetable[0][idActivity] = numberations.noTimeslots
					.getIDAsInt(timeslot);

			ValidityResult vr;

			// check all rooms for being valid (must for evaluation)
			IRoom bestValidRoom = null;
			// The room scan runs only when the rest of the timetable is valid, because the
			// evaluation needs a valid state. Otherwise bestValidRoom stays null for this
			// timeslot.
			vr = checkValidity();
			if (vr.valid) {
				RoomEvaluationResult er = evaluate();
				// The room part is taken out of the total so that each candidate room can add its
				// own room penalty on top of the same base value.
				double totalPenaltyWithoutRoomPenaltys = er.totalPenalty
						- er.roomPenalty;
				double minPenalty = Double.MAX_VALUE;
				for (IRoom room : rooms) {

					// A locked room excludes every other room. Forbidden rooms are skipped in
					// every case. The isEmpty test only saves the contains call.
					if ((lockedRoom != null && !lockedRoom.equals(room))
							|| (!forbiddenRooms.isEmpty()
									&& forbiddenRooms.contains(room))) {
						continue;
					}
					// Tutorials are checked against their maximum size and not the current course
					// size, so a room must fit the largest possible group.
					if (course instanceof ITutorial) {
						ITutorial tutorial = (ITutorial) course;
						if (room.getCapacity() < tutorial.getMaxSize()) {
							continue;
						}
					} else {
						if (room.getCapacity() < courseSize) {
							continue;
						}
					}
					if (!room.getResources().containsAll(
							activity.getResourcesNeeded())) {
						continue;
					}
					boolean c6ok = true;
					for (IResource resource : activity.getResourcesForbidden()) {
						if (room.getResources().contains(resource)) {
							c6ok = false;
							break;
						}
					}

					// The room is a candidate only if no forbidden resource is present, it is open
					// in this timeslot, and the allocation built by checkValidity shows it as not
					// yet occupied at that slot.
					if (c6ok
							&& room.getTimeslotsAvailable().contains(timeslot)
							&& !vr.roomTimeslotAllocation[numberations.noRooms
									.getIDAsInt(room)][numberations.noTimeslots
									.getIDAsInt(timeslot)]) {
						// evaluate room if valid

						double roomPenalty = 0d;
						// a) general penalty of the room
						roomPenalty += room.getPenalty()
								* EvaluationFunction.Config.wRoomGeneralRoomPenalty
										.getValue();
						// b) penalty if not preferred rooms are regarded
						// though preferred rooms were set
						if (!activity.getRoomsDesired().isEmpty()
								&& !activity.getRoomsDesired().contains(room)) {
							roomPenalty += EvaluationFunction.Config.wPresetNotRegardedPenalty
									.getValue();
						}
						// c) penalty of standard deviation of the remaining
						// room capacity
						er.free[idActivity] = room.getCapacity() - courseSize;
						int sumSquare = 0, sum = 0, r = 0;
						for (int i = 0; i < er.free.length; i++) {
							// Entries equal to -2 mark activities with no room and are left out of
							// the spread. Before this the candidate's own slot was -2 too, so it
							// is counted here only because its free capacity was written just
							// above.
							if (er.free[i] != -2) {
								sum += er.free[i];
								sumSquare += er.free[i] * er.free[i];
								r++;
							}
						}
						// Population standard deviation of the free seats, computed as sqrt(mean
						// of squares - square of mean). Example: free values 10, 20, 30 give
						// sumSquare 1400, sum 60, r 3, so sqrt(466.67 - 400) = about 8.16. If no
						// entry is counted, r is 0 and the result is NaN.
						roomPenalty += Math.sqrt(sumSquare / (double) r
								- java.lang.Math.pow(sum / (double) r, 2.0))
								* EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty
										.getValue();

						// check if best until now
						double totalPenalty = totalPenaltyWithoutRoomPenaltys
								+ roomPenalty;
						// The comparison is strict, so on a tie the first room in iteration order
						// is kept.
						if (totalPenalty < minPenalty) {
							minPenalty = totalPenalty;
							bestValidRoom = room;
						}
					}
				}
			}

			// The appointment gets the current timeslot and is reset to the original room on every
			// pass, because a failed check on the previous timeslot may have set it to null.
			myAppointment.timeslot = timeslot;
			myAppointment.room = originalRoom;
			FeasibilityResults feasibilityResults = checkFeasibilityWithInformations(
					myAppointment, bestValidRoom);
			boolean resultWithOriginalRoom = feasibilityResults.resultWithOriginalRoom
					.isValid();
			boolean resultWithoutRoom = feasibilityResults.resultWithoutRoom
					.isValid();
			boolean resultWithBestRoom = feasibilityResults.resultWithBestRoom
					.isValid();

			// save all forbidden placements
			if (!resultWithOriginalRoom && originalRoom != null) {
				// The room is dropped after the original room fails this check, and it stays
				// dropped for the rest of this iteration.
				myAppointment.room = null;
				forbiddenPlacementsForOriginalRoom.put(timeslot,
						feasibilityResults.resultWithOriginalRoom);
			}
			if (!resultWithoutRoom) {
				forbiddenPlacementsWithoutOriginalRoom.put(timeslot,
						feasibilityResults.resultWithoutRoom);
			}
			// The room scan and the feasibility check are expected to agree. In debug mode a
			// disagreement prints the violations and aborts the run.
			if (AlgorithmComponent.isDebug() && bestValidRoom != null
					&& !resultWithBestRoom) {
				System.err
						.println(feasibilityResults.resultWithBestRoom
								.getValidityViolationsAsStrings());
				throw new RuntimeException(
						"Manuelle Ergänzung/Bearbeitung hat besten gültigen Raum ermittelt. Dieser ist lt. ZP aber ungültig!");
			}

			// evaluate placements that passed the feasibility checks
			if ((bestValidRoom != null && resultWithBestRoom)
					|| (resultWithOriginalRoom && originalRoom != null)
					|| resultWithoutRoom) {
				EvaluationResults evaluationResults = evaluateAndCreatePenaltyTree(
						myAppointment, bestValidRoom);

				if (bestValidRoom != null && resultWithBestRoom) {
					bestValidPlacements
							.put(timeslot,
									new ManualTimetableTimeslotEditingFunctionBestValidRoomResult(
											bestValidRoom,
											new ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult(
													evaluationResults.resultWithBestRoom,
													feasibilityResults.resultWithBestRoom)));
				}

				if (resultWithOriginalRoom && originalRoom != null) {
					validPlacementsForOriginalRoom
							.put(timeslot,
									new ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult(
											evaluationResults.resultWithOriginalRoom,
											feasibilityResults.resultWithOriginalRoom));
				}

				if (resultWithoutRoom) {
					validPlacementsWithoutOriginalRoom
							.put(timeslot,
									new ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult(
											evaluationResults.resultWithoutRoom,
											feasibilityResults.resultWithoutRoom));
				}
			}
		}

		ManualTimetableTimeslotEditingFunctionResult result = new ManualTimetableTimeslotEditingFunctionResult(
				bestValidPlacements, validPlacementsForOriginalRoom,
				forbiddenPlacementsForOriginalRoom,
				validPlacementsWithoutOriginalRoom,
				forbiddenPlacementsWithoutOriginalRoom);
		return result;
	}

	@Override
	public final IManualTimetableRoomEditingFunctionResult checkForRoomSwitch(
			IProject p, ITimetable timetable, IAppointment appointment) {
		if (p == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: Project == null");
		}
		if (timetable == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: timetable == null");
		}
		if (appointment == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: appointment == null");
		}

		project = p;
		if (!isPreconditionFulfilled(project, timetable)) {
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");
		}

		// create my timetable
		IActivity activity = appointment.getActivity();
		// This constructor fills only the appointment map and never allocates arrayTimetable.
		MyTimetable myT = new MyTimetable(project, timetable);
		MyAppointment myAppointment = myT.timetable.get(activity);

		// perform switches of rooms
		Map<IRoom, IEvaluationFunctionResult> validPlacements = new HashMap<IRoom, IEvaluationFunctionResult>();
		Map<IRoom, IFeasibilityCheckingFunctionResult> forbiddenPlacements = new HashMap<IRoom, IFeasibilityCheckingFunctionResult>();
		IAlgorithmComponent algocomp = AlgorithmComponent.getInstance();
		IFeasibilityCheckingFunction fcf = algocomp.getFeasibilityChecking();
		IEvaluationFunction ef = algocomp.getEvaluationFunction();
		// One shared appointment object is reassigned for each room. The evaluation result is
		// stored per room and must not depend on the appointment's later state.
		for (IRoom room : project.getRooms()) {
			myAppointment.room = room;
			IFeasibilityCheckingFunctionResult fcfr = fcf
					.checkFeasibilityWithInformations(project, myT);
			if (fcfr.isValid()) {
				IEvaluationFunctionResult efr = ef
						.evaluateAndCreatePenaltyTree(project, myT);
				validPlacements.put(room, efr);
			} else {
				forbiddenPlacements.put(room, fcfr);
			}
		}
		return new ManualTimetableRoomEditingFunctionResult(validPlacements,
				forbiddenPlacements);
	}

	@Override
	public final IManualTimetableTimeslotEditingFunctionResult checkForTimeslotSwitch(
			IProject p, ITimetable timetable, IActivity activity) {
		if (p == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: Project == null");
		}
		if (timetable == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: timetable == null");
		}
		if (activity == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: activity == null");
		}

		project = p;
		if (!isPreconditionFulfilled(project, timetable)) {
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");
		}

		Collection<? extends ITimeslot> timeslots = project.getTimeslots();
		Collection<? extends IRoom> rooms = project.getRooms();
		Collection<? extends IActivity> activities = project
				.getCourseActivities();

		numberations = new Numberations(timeslots, rooms, activities);
		myTimetable = new MyTimetable(activities, timetable, numberations);
		int idActivity = numberations.noActivities.getIDAsInt(activity);

		// create a new empty appointment for the activity
		myTimetable.timetable.put(activity, new MyAppointment(activity, null,
				null));

		return performSwitches(activity, timeslots, rooms, idActivity);
	}

	@Override
	public final IManualTimetableTimeslotEditingFunctionResult checkForTimeslotSwitch(
			IProject p, ITimetable timetable, IAppointment appointment) {
		if (p == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: Project == null");
		}
		if (timetable == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: timetable == null");
		}
		if (appointment == null) {
			throw new IllegalArgumentException(
					"Manuelle Nachbearbeitung/Erstellung: appointment == null");
		}

		project = p;
		if (!isPreconditionFulfilled(project, timetable)) {
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");
		}

		IActivity activity = appointment.getActivity();
		Collection<? extends ITimeslot> timeslots = project.getTimeslots();
		Collection<? extends IRoom> rooms = project.getRooms();
		Collection<? extends IActivity> activities = project
				.getCourseActivities();

		numberations = new Numberations(timeslots, rooms, activities);
		myTimetable = new MyTimetable(activities, timetable, numberations);
		// The appointment is not replaced, so the activity must already be in the timetable.
		// Otherwise performSwitches reads a null appointment.
		int idActivity = numberations.noActivities.getIDAsInt(activity);

		return performSwitches(activity, timeslots, rooms, idActivity);
	}

	@Override
	public final String getLongDescription() {
		return Messages
				.getString("ManualTimetableEditingFunction.longDescription");
	}

	@Override
	public final String getName() {
		return Messages.getString("ManualTimetableEditingFunction.name");
	}

	@Override
	public final long getUID() {
		return -8383551591268045909L;
	}

	@Override
	public final boolean isPreconditionFulfilled(IProject p, ITimetable t) {
		return true;
	}

	private static final class EvaluationResults {
		/**
		 * Evaluation result for the best room.
		 */
		public EvaluationFunctionResult resultWithBestRoom;
		/**
		 * Evaluation result for the original room.
		 */
		public EvaluationFunctionResult resultWithOriginalRoom;
		/**
		 * Evaluation result for no room.
		 */
		public EvaluationFunctionResult resultWithoutRoom;

		public EvaluationResults(
				EvaluationFunctionResult resultWithBestRoom,
				EvaluationFunctionResult resultWithOriginalRoom,
				EvaluationFunctionResult resultWithoutRoom) {
			this.resultWithBestRoom = resultWithBestRoom;
			this.resultWithOriginalRoom = resultWithOriginalRoom;
			this.resultWithoutRoom = resultWithoutRoom;
		}

	}
	private static final class FeasibilityResults {
		/**
		 * Result of the feasibility checking function with the best room to place in
		 * timetable.
		 */
		public FeasibilityCheckingFunctionResult resultWithBestRoom;
		/**
		 * Result of the feasibility checking function with the original room to place in
		 * timetable.
		 */
		public FeasibilityCheckingFunctionResult resultWithOriginalRoom;
		/**
		 * Result of the feasibility checking function with NO room to place in timetable.
		 */
		public FeasibilityCheckingFunctionResult resultWithoutRoom;

		public FeasibilityResults(
				FeasibilityCheckingFunctionResult resultWithBestRoom,
				FeasibilityCheckingFunctionResult resultWithOriginalRoom,
				FeasibilityCheckingFunctionResult resultWithoutRoom) {
			this.resultWithBestRoom = resultWithBestRoom;
			this.resultWithOriginalRoom = resultWithOriginalRoom;
			this.resultWithoutRoom = resultWithoutRoom;
		}

	}
	/**
	 * A mutable appointment that exists only in memory. Only the getters and toString work, and
	 * every data-management operation throws.
	 */
	private static final class MyAppointment implements IAppointment {
		public IActivity activity;
		public IRoom room;
		public ITimeslot timeslot;

		public MyAppointment(IActivity activity, IRoom room,
				ITimeslot timeslot) {
			this.activity = activity;
			this.room = room;
			this.timeslot = timeslot;
		}

		@Override
		public void addChangeListener(IDatamanagementChangeListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void addDeleteListener(IDatamanagementDeleteListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void delete() {
			throw new NotImplementedException();
		}

		@Override
		public void edit(IRoom acroom, ITimeslot actimeslot) {
			throw new NotImplementedException();
		}

		@Override
		public IActivity getActivity() {
			return activity;
		}

		@Override
		public IRoom getRoom() {
			return room;
		}

		@Override
		public ITimeslot getTimeslot() {
			return timeslot;
		}

		@Override
		public void removeChangeListener(IDatamanagementChangeListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void removeDeleteListener(IDatamanagementDeleteListener l) {
			throw new NotImplementedException();
		}

		@Override
		public String toString() {
			ICourse course = activity.getCourse();
			String iCourseName = null;
			if (course instanceof ILecture) {
				iCourseName = Messages
						.getString("FeasibilityCheckingFunction.lecture");
			} else if (course instanceof IExercise) {
				iCourseName = new StringBuilder(Messages
						.getString("FeasibilityCheckingFunction.exercise"))
						.append(((IExercise) course).getNumber()).toString();
			} else if (course instanceof ITutorial) {
				iCourseName = new StringBuilder(Messages
						.getString("FeasibilityCheckingFunction.tutorial"))
						.append(((ITutorial) course).getNumber()).toString();
			}

			return new StringBuilder(course.getModule().getName())
					.append(" ")
					.append(iCourseName)
					.append(" ")
					.append(Messages.getString(
							"FeasibilityCheckingFunction.event"))
					.append(" ").append(activity.getNumber()).append(" - ")
					.append("(").append(timeslot).append(" ; ").append(room)
					.append(")").toString();
		}
	}
	private static final class MyTimetable implements ITimetable {

		public int[][] arrayTimetable;
		/**
		 * Activities that are not in the source timetable have no entry here, so getAppointment
		 * returns null for them.
		 */
		public Map<IActivity, MyAppointment> timetable = new HashMap<IActivity, MyAppointment>();

		public MyTimetable(Collection<? extends IActivity> activities,
				ITimetable timetable, Numberations numberations) {

			// Row 0 holds timeslot ids and row 1 holds room ids, indexed by activity id. -1 means
			// no timeslot and -2 means no room, and only activities present in the timetable get
			// real ids.
			arrayTimetable = new int[2][activities.size()];
			Arrays.fill(arrayTimetable[0], -1);
			Arrays.fill(arrayTimetable[1], -2);

			IAppointment appointment = null;
			MyAppointment myAppointment = null;
			for (IActivity activity : activities) {
				appointment = timetable.getAppointment(activity);
				// ignore activities which are not in timetable
				if (appointment != null) {
					ITimeslot timeslot = appointment.getTimeslot();
					IRoom room = appointment.getRoom();

					// create my appointment
					myAppointment = new MyAppointment(activity, room, timeslot);
					this.timetable.put(activity, myAppointment);

					// create arrays
					int acno = numberations.noActivities.getIDAsInt(activity);
					arrayTimetable[0][acno] = numberations.noTimeslots
							.getIDAsInt(timeslot);
					arrayTimetable[1][acno] = (room != null) ? numberations.noRooms
							.getIDAsInt(room) : -2;
				}
			}
		}

		public MyTimetable(IProject project, ITimetable timetable) {
			IAppointment appointment = null;
			MyAppointment myAppointment = null;
			for (IActivity activity : project.getCourseActivities()) {
				appointment = timetable.getAppointment(activity);
				// ignore activities which are not in timetable
				if (appointment != null) {
					// create my appointment
					myAppointment = new MyAppointment(
							appointment.getActivity(), appointment.getRoom(),
							appointment.getTimeslot());
					this.timetable.put(activity, myAppointment);
				}
			}
		}

		@Override
		public void addChangeListener(IDatamanagementChangeListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void addDeleteListener(IDatamanagementDeleteListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void delete() {
			throw new NotImplementedException();

		}

		@Override
		public void edit(String name) {
			throw new NotImplementedException();
		}

		@Override
		public IAppointment getAppointment(IActivity activity) {
			return timetable.get(activity);
		}

		@Override
		public Collection<? extends IAppointment> getAppointments() {
			// Returns a read-only view of the appointments, so changes to the map show through the
			// view.
			return Collections.unmodifiableCollection(timetable.values());
		}

		@Override
		public String getName() {
			// TODO Not needed
			throw new NotImplementedException();
		}

		@Override
		public int getNumber() {
			// TODO Not needed
			throw new NotImplementedException();
		}

		@Override
		public void removeChangeListener(IDatamanagementChangeListener l) {
			throw new NotImplementedException();
		}

		@Override
		public void removeDeleteListener(IDatamanagementDeleteListener l) {
			throw new NotImplementedException();
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			for (IAppointment appointment : timetable.values()) {
				b.append(appointment.toString()).append("\n");
			}
			return b.toString();
		}
	}
	/**
	 * All three numberings come from one fresh NumberationStorage, so ids are consistent only
	 * within a single call.
	 */
	private static final class Numberations {

		public Numberation<ITimeslot> noTimeslots;
		public Numberation<IRoom> noRooms;
		public Numberation<IActivity> noActivities;
		public NumberationStorage numberationStorage = new NumberationStorage();

		public Numberations(Collection<? extends ITimeslot> timeslots,
				Collection<? extends IRoom> rooms,
				Collection<? extends IActivity> activities) {
			this.noTimeslots = numberationStorage
					.getNumberationAndCreateIfNotExists(ITimeslot.class,
							timeslots);
			this.noRooms = numberationStorage
					.getNumberationAndCreateIfNotExists(IRoom.class, rooms);
			this.noActivities = numberationStorage
					.getNumberationAndCreateIfNotExists(IActivity.class,
							activities);
		}
	}
	/**
	 * free holds the free seats per activity id, with -2 meaning no room. performSwitches writes
	 * into this array directly.
	 */
	private static final class RoomEvaluationResult {
		public int[] free;
		public double roomPenalty;
		public double totalPenalty;

		public RoomEvaluationResult(int[] free, double roomPenalty,
				double totalPenalty) {
			this.free = free;
			this.roomPenalty = roomPenalty;
			this.totalPenalty = totalPenalty;
		}

	}
	/**
	 * The allocation is indexed as [room id][timeslot id]. true means the room is already occupied
	 * in that timeslot.
	 */
	private static final class ValidityResult {
		public boolean[][] roomTimeslotAllocation;
		public boolean valid;

		public ValidityResult(boolean[][] roomTimeslotAllocation, boolean valid) {
			this.roomTimeslotAllocation = roomTimeslotAllocation;
			this.valid = valid;
		}

	}

}
