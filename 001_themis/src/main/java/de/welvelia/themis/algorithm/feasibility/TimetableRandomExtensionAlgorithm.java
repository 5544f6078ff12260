/*
 * Extends a partial timetable by giving each still-unplanned course activity a random room and
 * timeslot, drawn from a precomputed set of pairs that meet its hard constraints. start stores the
 * project and timetable, numbers the activities, timeslots and rooms into a static AuxVariables,
 * and runs createTimetable on a background thread whose finished hook writes the final status.
 * createTimetable first calls domainPrecalculation. That method filters pairs per activity, links
 * follows-to activities into trees while rejecting cycles, and prunes domains so that a follower
 * can sit in the hour right after its predecessor on the same day. On a cycle or an empty domain
 * the run stops without a result; otherwise existing room-less appointments get rooms and new
 * appointments are created inside one database transaction.
 */
package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithmRunThread;
import de.welvelia.themis.algorithm.abstracts.AbstractConfigurableAlgorithm;
import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.feasibility.ITimetableExtensionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class TimetableRandomExtensionAlgorithm extends AbstractConfigurableAlgorithm
		implements
			ITimetableExtensionAlgorithm {
	/**
	 * Shared by all instances; replaced on each call to start and read by createTimetable on the
	 * run thread, so start must come before any run.
	 */
	private static AuxVariables auxVariables;
	private static final long serialVersionUID = -3278883070541492424L;

	/**
	 * Keeps the status tuples in static fields, so each constructor call overwrites the tuples
	 * that every instance reports through.
	 */
	private static final class Status {
		public static CancelAlgorithmTuple cancelTuple;
		public static FinishAlgorithmTuple finishTuple;
	}
	private IProject project;

	private ITimetable timetable;

	/**
	 * Builds the status and options containers, then registers a cancel tuple and a finish tuple
	 * in statusTuples; the finish tuple later carries the run's messages and exit code.
	 */
	public TimetableRandomExtensionAlgorithm() {
		super(new ContainerAlgorithmTuple(Messages
				.getString("TimetableExtensionAlgorithm.shortStatusContainerTuple"), Messages
				.getString("TimetableExtensionAlgorithm.longStatusContainerTuple")), new ContainerAlgorithmTuple(Messages
				.getString("TimetableExtensionAlgorithm.shortOptionsContainerTuple"), Messages
				.getString("TimetableExtensionAlgorithm.longOptionsContainerTuple")));

		Status.cancelTuple = AbstractAlgorithm.addCancelTuple(statusTuples,
				Messages.getString("TimetableExtensionAlgorithm.cancelTuple"));
		Status.finishTuple = AbstractAlgorithm.addFinishTuple(statusTuples,
				Messages.getString("TimetableExtensionAlgorithm.statusTuple"));
	}

	public final String getLongDescription() {
		return Messages.getString("TimetableRandomExtensionAlgorithm.longDescription");
	}

	public final String getName() {
		return Messages.getString("TimetableRandomExtensionAlgorithm.name");
	}

	/**
	 * Returns the same constant as serialVersionUID.
	 */
	public final long getUID() {
		return -3278883070541492424L;
	}

	/**
	 * Applicable only while the feasibility check reports the timetable as not complete.
	 */
	public final boolean isPreconditionFulfilled(IProject p, ITimetable t) {

		IFeasibilityCheckingFunctionResult fcfr = AlgorithmComponent.getInstance().getFeasibilityChecking()
				.checkFeasibilityWithInformations(p, t);

		return !fcfr.isComplete();

	}

	public void resetToDefaultValues() {
	}

	/**
	 * Rejects null arguments before any state is changed, then replaces the static numbering and
	 * hands the work to a separate thread, so this method returns before the timetable is
	 * extended.
	 */
	public final void start(IProject actualProject, ITimetable actualTimetable) {
		if (actualProject == null)
			throw new IllegalArgumentException("übergebenes Projekt ist null");
		if (actualTimetable == null)
			throw new IllegalArgumentException("übergebener Stundenplan ist null");
		this.project = actualProject;
		this.timetable = actualTimetable;
		auxVariables = new AuxVariables(actualProject, actualTimetable, 100);
		AbstractAlgorithmRunThread thread = new AbstractAlgorithmRunThread() {
			@Override
			protected void finished(AlgorithmExitCode exitCode) {
				// A cancel flag set before finishing means the run was aborted; otherwise it ended
				// by itself, and the cancel tuple is marked cancelled as well.
				if (Status.cancelTuple.isCancel()) {
					Status.finishTuple.setMessage(Messages.getString("TimetableExtensionAlgorithm.finishTupleMessageAborted"));
				} else {
					Status.finishTuple.setMessage(Messages
							.getString("TimetableExtensionAlgorithm.finishTupleMessageTerminated"));
					Status.cancelTuple.cancel();
				}
				Status.finishTuple.setFinished(exitCode);
				TimetableRandomExtensionAlgorithm.this.fireStatusChanged(TimetableRandomExtensionAlgorithm.this);
			}

			@Override
			protected AlgorithmExitCode performAlgorithm() throws AlgorithmHasStoppedException {
				AlgorithmExitCode exitCode;
				exitCode = createTimetable();
				return exitCode;
			}
		};
		thread.start();
	}

	/**
	 * Runs on the algorithm thread; returns TERMINATED_WITH_RESULT once unplanned activities are
	 * placed, and throws with TERMINATED_WITHOUT_RESULT when the domain precalculation fails.
	 */
	private AlgorithmExitCode createTimetable() throws AlgorithmHasStoppedException {
		// Clears the status left by an earlier run before reporting IS_RUNNING.
		Status.cancelTuple.setCancel(false);
		Status.finishTuple.setFinished(AlgorithmExitCode.IS_RUNNING);
		Status.finishTuple.clearMessages();
		fireStatusChanged(this);
		DomainPrecalculationResult domainPrecalculationResult = new DomainPrecalculationResult();
		// False means a follows-to cycle or an activity with an empty domain; the message is set
		// and broadcast before throwing so listeners see why the run stopped.
		if (!auxVariables.domainPrecalculation(domainPrecalculationResult)) {
			List<String> longMessage = new LinkedList<String>();
			longMessage.add(Messages.getString("TimetableOptimisationAlgorithm.longMessage"));
			Status.finishTuple.setMessage(Messages
					.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageC"));
			Status.finishTuple.setLongMessage(longMessage);
			fireStatusChanged(this);
			throw new AlgorithmHasStoppedException(AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
		}

		// Starts from all course activities and removes those that already have an appointment;
		// the rest are the activities to place.
		Collection<? extends IActivity> unplannedActivities = project.getCourseActivities();
		for (IAppointment app : timetable.getAppointments()) {
			unplannedActivities.remove(app.getActivity());
			int activity = auxVariables.numActivities.getIDAsInt(app.getActivity());
			int timeslot = auxVariables.numTimeslots.getIDAsInt(app.getTimeslot());
			// Room-less appointments keep their timeslot and get a random room that is feasible
			// there; if none is feasible, any project room, or null if the project has no rooms.
			if (app.getRoom() == null) {
				IRoom room;
				int numOfFeasibleRooms = domainPrecalculationResult.numOfPossibleRoomsPerAcPerTs[activity][timeslot];
				if (numOfFeasibleRooms == 0) {
					int numOfRooms = project.getRooms().size();
					if (numOfRooms == 0) {
						room = null;
					} else {
						// (int) (Math.random() * n) yields 0 to n - 1 because Math.random stays
						// below 1; e.g. n = 4 and 0.9 give index 3.
						room = project.getRooms().toArray(new IRoom[numOfRooms])[(int) (Math.random() * numOfRooms)];
					}
				} else {
					// The feasible list holds room numbers, which numRooms maps back to rooms.
					room = auxVariables.numRooms
							.getT(domainPrecalculationResult.possibleRoomsPerAcPerTs[activity][timeslot][(int) (Math
									.random()
									* numOfFeasibleRooms)]);
				}
				app.edit(room, app.getTimeslot());
			}
		}
		IDatabase db = AlgorithmComponent.getDatabaseInstance();
		// All new appointments are created within this one transaction, closed by endTransaction.
		db.beginTransaction();
		project.getRooms().size();
		project.getTimeslots().size();
		int randomTsRoPairNum;
		for (IActivity act : unplannedActivities) {
			// Activities whose module has planning disabled stay unplanned.
			if (act.getCourse().getModule().isPlanningEnabled()) {
				int activity = auxVariables.numActivities.getIDAsInt(act);
				IRoom room;
				ITimeslot usedTimeslot;
				// One random index selects a position in both domainTs and domainRo, so room and
				// timeslot come from the same feasible pair; e.g. domainTs [0, 0, 3] and domainRo
				// [2, 5, 1] with index 1 give timeslot 0 in room 5. Each activity's pair is drawn
				// on its own; domains are non-empty because precalculation returned true.
				randomTsRoPairNum = (int) (Math.random() * domainPrecalculationResult.domainTs[activity].length);				

				usedTimeslot = auxVariables.numTimeslots
						.getT(domainPrecalculationResult.domainTs[activity][randomTsRoPairNum]);
				room = auxVariables.numRooms.getT(domainPrecalculationResult.domainRo[activity][randomTsRoPairNum]);
				db.createAppointment(timetable, act, room, usedTimeslot);
			}
		}
		db.endTransaction();
		return AlgorithmExitCode.TERMINATED_WITH_RESULT;
	}

	/**
	 * Holds the integer numbering of activities, timeslots and rooms by which all arrays of the
	 * domain precalculation are indexed.
	 */
	private static final class AuxVariables {
		public Numberation<IActivity> numActivities;
		public NumberationStorage numberationStorage = new NumberationStorage();
		public Numberation<IRoom> numRooms;
		public Numberation<ITimeslot> numTimeslots;
		public int fireStatusChangedTime;
		/**
		 * One row per day in the iteration order of project.getDays(); entry [d][h - 1] is the
		 * number of the timeslot at hour h.
		 */
		public int[][] dayHourToTimeslotIdMapping;

		@SuppressWarnings({"deprecation"})
		public AuxVariables(IProject project, ITimetable timetable, int fireStatusChangedTime) {
			this.numActivities = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, project
					.getCourseActivities());
			this.numTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, project
					.getTimeslots());
			this.numRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, project.getRooms());
			this.fireStatusChangedTime = fireStatusChangedTime;
			// The row count is the getDay() value of the last day, which needs getDays() to be a
			// SortedSet; each row's length is that day's last hour, as hours start at 1.
			dayHourToTimeslotIdMapping = new int[((IDay)((SortedSet<?>)project.getDays()).last()).getDay()][];
			int i = 0;
			for (IDay day : project.getDays()) {				
				dayHourToTimeslotIdMapping[i] = new int[day.getLastHourOfDay()];
				for (ITimeslot timeslot : day.getTimeslots()) {					
					dayHourToTimeslotIdMapping[i][timeslot.getHour() - 1] = numTimeslots.getIDAsInt(timeslot);
				}
				i++;
			}
		}

		/**
		 * Makes from a child of to, meaning from's activity follows to's. reachableNodes holds a
		 * node and all its ancestors, so if to already reaches from, the link would close a cycle:
		 * with A follows B linked first, B follows A finds B in A's set and throws.
		 */
		public void addC9Relation(C9Node from, C9Node to) throws CycleDetectedException {
			if (to.reachableNodes.contains(from)) {
				throw new CycleDetectedException();
			}
			to.childs.add(from);
			from.reachableNodes.addAll(to.reachableNodes);
			// Root and depth are known only once the chain reaches an activity without follows-to;
			// otherwise updateSubtrees fills them in when to is linked later. E.g. C follows B
			// linked before B follows A: C gets root A and depth 2 only on the second link.
			if (to.rootVertexOfConnectedComponent != null) {
				from.distanceToRootVertex = to.distanceToRootVertex + 1;
				from.rootVertexOfConnectedComponent = to.rootVertexOfConnectedComponent;
			}

			// Pushes the new ancestors and root down to descendants of from that were linked
			// earlier.
			updateSubtrees(from);
		}

		/**
		 * Copies timeslot row 0 and room row 1 for each activity number; both arrays need at least
		 * numActivities.size() columns.
		 */
		public void copyTimetable(int[][] source, int[][] target) {
			for (int i = 0; i < numActivities.size(); i++) {
				target[0][i] = source[0][i];
				target[1][i] = source[1][i];
			}
		}

		/**
		 * Works in three stages: collect feasible pairs per activity, prune follows-to neighbours
		 * against each other until no domain shrinks, then flatten the lists into the result
		 * arrays. Returns false on a follows-to cycle or when an activity is left with no pair,
		 * leaving the result unfilled.
		 */
		public boolean domainPrecalculation(DomainPrecalculationResult domainPrecalculationResult) {
			int accs = numActivities.size();
			int ts = numTimeslots.size();
			int ro = numRooms.size();
			int numberOfFollowsToRelationships = 0;
			ArrayList<LinkedList<SpaceTime>> spaceTimesPerAccs = new ArrayList<LinkedList<SpaceTime>>(accs);
			Set<IActivity>[] neighbourhoodsC9 = new HashSet[accs];
			C9Node[] c9NodesPerAccs = new C9Node[accs];
			for (int i = 0; i < accs; i++) {
				neighbourhoodsC9[i] = new HashSet<IActivity>();
				IActivity activity = numActivities.getT(i);
				// Activities without a follows-to target are roots of their own tree.
				c9NodesPerAccs[i] = new C9Node(activity, numActivities.getIDAsInt(activity), (activity.getFollowsTo() == null));
			}
			for (int i = 0; i < accs; i++) {
				LinkedList<SpaceTime> spaceTimes = new LinkedList<SpaceTime>();
				IActivity activity = numActivities.getT(i);
				IActivity accsFollowsTo = activity.getFollowsTo();
				if (accsFollowsTo != null) {
					int accsFollowsToID = numActivities.getIDAsInt(accsFollowsTo);
					// Neighbourhoods are symmetric, so pruning can spread from either end of a
					// follows-to link.
					neighbourhoodsC9[i].add(accsFollowsTo);
					neighbourhoodsC9[accsFollowsToID].add(activity);
					try {
						addC9Relation(c9NodesPerAccs[i], c9NodesPerAccs[accsFollowsToID]);
						numberOfFollowsToRelationships++;
					} catch (CycleDetectedException e) {
						return false;
					}
				}
				// collect every (room, timeslot) pair that satisfies the hard constraints of the activity
				timeslotLoop: for (int t = 0; t < ts; t++) {
					ITimeslot timeslot = numTimeslots.getT(t);
					ITimeslot presetLockedTs = activity.getTimeslotLocked();
					if (presetLockedTs != null) {
						if (!presetLockedTs.equals(timeslot)) {
							continue;
						}
					}
					Set<? extends ITimeslot> timeslotsForbidden = activity.getTimeslotsForbidden();
					if (timeslotsForbidden.size() != 0) {
						if (timeslotsForbidden.contains(timeslot)) {
							continue;
						}
					}
					{
						// A timeslot forbidden for any of the activity's teachers drops that
						// timeslot for all rooms.
						Set<? extends ITimeslot> teacherForbiddenTs;
						for (ITeacher teacher : activity.getTeachers()) {
							teacherForbiddenTs = teacher.getTimeslotsForbidden();
							if (teacherForbiddenTs.contains(timeslot)) {
								continue timeslotLoop;
							}
						}
					}					
					
					
					roomLoop: for (int r = 0; r < ro; r++) {
						IRoom room = numRooms.getT(r);
						int size;
						// Tutorials are checked against room capacity with their maximum size,
						// other courses with their size.
						ICourse course = activity.getCourse();
						if (course instanceof ITutorial) {
							ITutorial tutorial = (ITutorial) course;
							size = tutorial.getMaxSize();
						} else {
							size = course.getSize();
						}
						
						IRoom roomLocked = activity.getRoomLocked();
						if (roomLocked != null && !room.equals(roomLocked)) {
							continue;
						}

						if (activity.getRoomsForbidden().contains(room)) {
							continue;
						}
						
						if (room.getCapacity() < size) {
							continue;
						}
						for (IResource resource : activity.getResourcesNeeded()) {
							if (!room.getResources().contains(resource)) {
								continue roomLoop;
							}
						}
						for (IResource resourceForbidden : activity.getResourcesForbidden()) {
							if (room.getResources().contains(resourceForbidden)) {
								continue roomLoop;
							}
						}
						
						if (!room.getTimeslotsAvailable().contains(timeslot)) {
							continue;
						}
						// SpaceTime takes the room first and the timeslot second.
						spaceTimes.add(new SpaceTime(r, t));
					}
				}
				// Index i equals the list's current size here, because activities are added in
				// numbering order.
				spaceTimesPerAccs.add(i, spaceTimes);
			}
			// Pairs of (activity, neighbour) to revise, seeded with every follows-to link in both
			// directions.
			Deque<IActivity[]> queue = new LinkedList<IActivity[]>();
			for (int i = 0; i < accs; i++) {
				IActivity activity = numActivities.getT(i);
				for (IActivity neighbour : neighbourhoodsC9[i]) {
					queue.addLast(new IActivity[]{activity, neighbour});
				}
			}
			// Works like arc consistency: a pair is re-queued only after a domain shrank, and
			// domains only shrink, so the loop ends. Each pair matches one of the two branches
			// depending on which activity follows the other.
			while (!(queue.isEmpty())) {
				IActivity[] firstElement = queue.removeFirst();
				int firstActivityID = numActivities.getIDAsInt(firstElement[0]);
				int secondActivityID = numActivities.getIDAsInt(firstElement[1]);
				
				IActivity firstFollowsTo = firstElement[0].getFollowsTo();
				IActivity secondFollowsTo = firstElement[1].getFollowsTo();

				// The first element follows the second, so the second's domain is passed as the
				// predecessor domain1.
				if (firstFollowsTo != null && firstFollowsTo.equals(firstElement[1])) {
					int resultValue = followsToIntersectionAndDelete(spaceTimesPerAccs.get(secondActivityID),
							spaceTimesPerAccs.get(firstActivityID));
					// Bit 1 means the predecessor's domain shrank, bit 2 the follower's;
					// neighbours of the shrunk activity are re-queued since the pairs supporting
					// them may be gone.
					if (resultValue == 1) {
						for (IActivity neighbour : neighbourhoodsC9[secondActivityID]) {
							queue.addLast(new IActivity[]{firstElement[1], neighbour});
						}
					} else if (resultValue == 2) {
						for (IActivity neighbour : neighbourhoodsC9[firstActivityID]) {
							queue.addLast(new IActivity[]{firstElement[0], neighbour});
						}
					} else if (resultValue == 3) {
						// Pairs are queued with the neighbour first here; either order is handled,
						// since both branches test both directions.
						for (IActivity neighbour : neighbourhoodsC9[firstActivityID]) {
							queue.addLast(new IActivity[]{neighbour, firstElement[0]});
						}
						for (IActivity neighbour : neighbourhoodsC9[secondActivityID]) {
							queue.addLast(new IActivity[]{firstElement[1], neighbour});
						}
					}
				} else if (secondFollowsTo != null && secondFollowsTo.equals(firstElement[0])) {
					int resultValue = followsToIntersectionAndDelete(spaceTimesPerAccs.get(firstActivityID),
							spaceTimesPerAccs.get(secondActivityID));
					if (resultValue == 1) {
						for (IActivity neighbour : neighbourhoodsC9[firstActivityID]) {
							queue.addLast(new IActivity[]{firstElement[0], neighbour});
						}
					} else if (resultValue == 2) {
						for (IActivity neighbour : neighbourhoodsC9[secondActivityID]) {
							queue.addLast(new IActivity[]{firstElement[1], neighbour});
						}
					} else if (resultValue == 3) {
						for (IActivity neighbour : neighbourhoodsC9[firstActivityID]) {
							queue.addLast(new IActivity[]{neighbour, firstElement[0]});
						}						
						for (IActivity neighbour : neighbourhoodsC9[secondActivityID]) {
							queue.addLast(new IActivity[]{firstElement[1], neighbour});
						}
					}
				}

			}
			// domainTs and domainRo are parallel per activity; possibleRoomsPerAcPerTs and
			// numOfPossibleRoomsPerAcPerTs group the same pairs by timeslot.
			int[][] domainRo = new int[accs][];
			int[][] domainTs = new int[accs][];
			int[][][] possibleRoomsPerAcPerTs = new int[accs][numTimeslots.size()][];
			int[][] numOfPossibleRoomsPerAcPerTs = new int[accs][numTimeslots.size()];
			for (int i = 0; i < accs; i++) {
				LinkedList<SpaceTime> spaceTimes = spaceTimesPerAccs.get(i);
				int sizeOfDomain = spaceTimes.size();
				// An activity with no feasible pair makes the whole extension impossible.
				if (sizeOfDomain == 0) {
					return false;
				}
				domainTs[i] = new int[sizeOfDomain];
				domainRo[i] = new int[sizeOfDomain];
				LinkedList<Integer>[] possibleRoomsPerTs = new LinkedList[numTimeslots.size()];
				// Example: pairs (room 2, ts 0), (room 5, ts 0), (room 1, ts 3) give domainTs [0,
				// 0, 3], domainRo [2, 5, 1], counts 2 at ts 0 and 1 at ts 3, and room lists [2, 5]
				// and [1]; every other timeslot gets an empty array.
				for (int j = 0; j < sizeOfDomain; j++) {
					SpaceTime sp = spaceTimes.removeFirst();
					domainTs[i][j] = sp.timeslot;
					domainRo[i][j] = sp.room;
					if (possibleRoomsPerTs[sp.timeslot] == null) {
						possibleRoomsPerTs[sp.timeslot] = new LinkedList<Integer>();
					}
					possibleRoomsPerTs[sp.timeslot].add(sp.room);
					numOfPossibleRoomsPerAcPerTs[i][sp.timeslot]++;
				}
				for (int j = 0; j < numTimeslots.size(); j++) {
					possibleRoomsPerAcPerTs[i][j] = new int[numOfPossibleRoomsPerAcPerTs[i][j]];
					// Runs only for timeslots with a nonzero count, so entries of
					// possibleRoomsPerTs that stayed null are never read.
					for (int k = 0; k < numOfPossibleRoomsPerAcPerTs[i][j]; k++) {
						possibleRoomsPerAcPerTs[i][j][k] = possibleRoomsPerTs[j].removeFirst();
					}
				}
				// Registers the activity in the member list of its follows-to tree's root.
				c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent.add(c9NodesPerAccs[i]);
			}

			// All members of one tree get the same member list, the activities tied together by
			// follows-to.
			int[][] elementsOfConnectedComponentPerAccs = new int[accs][];
			int[] sizeOfConnectedComponentPerAccs = new int[accs];
			int[] distanceToRootVertexPerAccs = new int[accs];
			for (int i = 0; i < accs; i++) {
				distanceToRootVertexPerAccs[i] = c9NodesPerAccs[i].distanceToRootVertex;
				int sizeOfCurrentConnectedComponent = c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent
						.size();
				int[] elementsOfConnectedComponent = new int[sizeOfCurrentConnectedComponent];
				for (int j = 0; j < sizeOfCurrentConnectedComponent; j++) {
					elementsOfConnectedComponent[j] = c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent
							.get(j).activitiyNumber;
				}
				elementsOfConnectedComponentPerAccs[i] = elementsOfConnectedComponent;
				sizeOfConnectedComponentPerAccs[i] = sizeOfCurrentConnectedComponent;
			}
			domainPrecalculationResult.domainRo = domainRo;
			domainPrecalculationResult.possibleRoomsPerAcPerTs = possibleRoomsPerAcPerTs;
			domainPrecalculationResult.numOfPossibleRoomsPerAcPerTs = numOfPossibleRoomsPerAcPerTs;
			domainPrecalculationResult.domainTs = domainTs;
			domainPrecalculationResult.numberOfTotalFollowsToRelationships = numberOfFollowsToRelationships;
			domainPrecalculationResult.distanceToRootVertexPerAccs = distanceToRootVertexPerAccs;
			domainPrecalculationResult.followsToRelationshipsRelatedActivitiesPerAccs = elementsOfConnectedComponentPerAccs;
			domainPrecalculationResult.numberOfActivitiesToMovePerAccs = sizeOfConnectedComponentPerAccs;
			return true;
		}

		/**
		 * Returns a 2 x n array, n being the number of appointments, with the timeslot number in
		 * row 0 and the room number in row 1 at the activity's column; each activity number must
		 * be below n.
		 */
		public int[][] mapTimetable(ITimetable timetable) {
			int size = timetable.getAppointments().size();
			int[][] mappedTT = new int[2][size];
			for (IAppointment app : timetable.getAppointments()) {
				mappedTT[0][numActivities.getIDAsInt(app.getActivity())] = numTimeslots
						.getIDAsInt(app.getTimeslot());
				mappedTT[1][numActivities.getIDAsInt(app.getActivity())] = numRooms.getIDAsInt(app.getRoom());
			}
			return mappedTT;
		}

		/**
		 * Recursively copies target's ancestors, root and depth into each child and its
		 * descendants; the recursion ends because addC9Relation refuses cycles.
		 */
		public void updateSubtrees(C9Node target) {
			for (C9Node child : target.childs) {
				child.reachableNodes.addAll(target.reachableNodes);
				if (target.rootVertexOfConnectedComponent != null) {
					child.distanceToRootVertex = target.distanceToRootVertex + 1;
					child.rootVertexOfConnectedComponent = target.rootVertexOfConnectedComponent;
				}
				updateSubtrees(child);
			}
		}

		/**
		 * Signals a follows-to cycle found by addC9Relation.
		 */
		private class CycleDetectedException extends Exception {
			private static final long serialVersionUID = -6580543142628785725L;
		}

		/**
		 * One feasible pair of room number and timeslot number.
		 */
		private class SpaceTime {
			public SpaceTime(int room, int timeslot) {
				this.room = room;
				this.timeslot = timeslot;
			}
			public int room;
			public int timeslot;
		}

		/**
		 * Node of the follows-to forest: childs are the activities following this one,
		 * reachableNodes is this node plus all ancestors, and elementsOfConnectedComponent is
		 * filled only on roots.
		 */
		private class C9Node {
			public int activitiyNumber;
			public IActivity activity;
			public Set<C9Node> childs;
			public HashSet<C9Node> reachableNodes;
			public C9Node rootVertexOfConnectedComponent;
			public ArrayList<C9Node> elementsOfConnectedComponent;
			public int distanceToRootVertex;

			public C9Node(IActivity activity, int activityNumber, boolean isRootVertex) {
				this.activity = activity;
				this.activitiyNumber = activityNumber;
				this.childs = new HashSet<C9Node>();
				this.distanceToRootVertex = 0;
				this.rootVertexOfConnectedComponent = (isRootVertex) ? this : null;
				this.reachableNodes = new HashSet<C9Node>();
				this.reachableNodes.add(this);
				this.elementsOfConnectedComponent = new ArrayList<C9Node>();
			}

			/**
			 * Equality and hashCode depend on the activity (and the enclosing AuxVariables), so
			 * node sets treat nodes of the same activity as one.
			 */
			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (obj == null) {
					return false;
				}
				if (getClass() != obj.getClass()) {
					return false;
				}
				C9Node other = (C9Node) obj;
				if (!getOuterType().equals(other.getOuterType())) {
					return false;
				}
				if (activity == null) {
					if (other.activity != null) {
						return false;
					}
				} else if (!activity.equals(other.activity)) {
					return false;
				}
				return true;
			}

			@Override
			public int hashCode() {
				return activity.hashCode();
			}

			@Override
			public String toString() {
				return "C9Node [activitiyNumber=" + activitiyNumber + "]";
			}

			private AuxVariables getOuterType() {
				return AuxVariables.this;
			}
		}
		/**
		 * Keeps in domain1 the pairs with a domain2 pair one hour later on the same day, then
		 * keeps in domain2 the pairs with a pair in the pruned domain1 one hour earlier. Returns 0
		 * if nothing was removed, bit 1 if domain1 lost pairs, bit 2 if domain2 did. E.g. domain1
		 * at hours 2 and 5, domain2 at hour 3, same day: hour 5 goes, result 1.
		 */
		private int followsToIntersectionAndDelete(List<SpaceTime> domain1, List<SpaceTime> domain2) {
			int returnValue = 0;
			boolean intersection = false;
			ITimeslot timeslot1, timeslot2;
			Iterator<SpaceTime> domain1Iterator = domain1.iterator();
			while (domain1Iterator.hasNext()) {
				SpaceTime domainElement1 = domain1Iterator.next();
				timeslot1 = numTimeslots.getT(domainElement1.timeslot);
				intersection = false;
				for (SpaceTime domainElement2 : domain2) {
					timeslot2 = numTimeslots.getT(domainElement2.timeslot);
					// Rooms play no part; only day and hour are compared.
					if (timeslot1.getHour() + 1 == timeslot2.getHour() && timeslot1.getDay() == timeslot2.getDay()) {
						intersection = true;
						break;
					}
				}
				if (!intersection) {
					domain1Iterator.remove();
					returnValue = 1;
					continue;
				}
			}
			intersection = false;
			Iterator<SpaceTime> domain2Iterator = domain2.iterator();
			while (domain2Iterator.hasNext()) {
				SpaceTime domainElement2 = domain2Iterator.next();
				timeslot2 = numTimeslots.getT(domainElement2.timeslot);
				intersection = false;
				for (SpaceTime domainElement1 : domain1) {
					timeslot1 = numTimeslots.getT(domainElement1.timeslot);
					if (timeslot2.getHour() - 1 == timeslot1.getHour() && timeslot1.getDay() == timeslot2.getDay()) {
						intersection = true;
						break;
					}
				}
				if (!intersection) {
					domain2Iterator.remove();
					// The OR keeps bit 1 from the first pass, giving 3 when both domains shrank.
					returnValue |= 2;
					continue;
				}
			}
			return returnValue;
		}
	}

	/**
	 * Output of domainPrecalculation, indexed by activity number.
	 */
	private class DomainPrecalculationResult {
		public int[][] domainTs;
		public int[][] domainRo;
		/**
		 * Count of feasible rooms per activity and timeslot; 0 marks an infeasible timeslot.
		 */
		public int[][] numOfPossibleRoomsPerAcPerTs;
		public int[][][] possibleRoomsPerAcPerTs;
		/**
		 * Depth of the activity in its follows-to tree, 0 for a root.
		 */
		public int[] distanceToRootVertexPerAccs;
		/**
		 * Number of activities in the activity's follows-to tree.
		 */
		public int[] numberOfActivitiesToMovePerAccs;
		public int numberOfTotalFollowsToRelationships;
		/**
		 * Activity numbers of all members of the activity's follows-to tree.
		 */
		public int[][] followsToRelationshipsRelatedActivitiesPerAccs;

		public DomainPrecalculationResult() {
		}
	}


}
