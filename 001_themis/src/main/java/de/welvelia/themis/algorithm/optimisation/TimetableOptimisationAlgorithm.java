/*
 * Improves a complete timetable by randomised local search and, if the search beats the starting
 * plan, saves the result as a new timetable through the database. start checks its input and
 * builds the static AuxVariables: dense int ids for activities, timeslots and rooms, plus the
 * start plan as an int[2][activities] array with the timeslot id in row 0 and the room id in row
 * 1. It then runs performAlgorithm on an AbstractAlgorithmRunThread. performAlgorithm asks
 * AuxVariables.domainPrecalculation for each activity's allowed room–timeslot pairs and its
 * followsTo chain, then repeats first- or best-improvement runs whose moves shift whole chains
 * together. Settings are read from the static Config tuples and progress is written to the static
 * Status tuples; the constructor creates both, so all instances share the tuples of the latest
 * construction.
 */
package de.welvelia.themis.algorithm.optimisation;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithm;
import de.welvelia.themis.algorithm.abstracts.AbstractAlgorithmRunThread;
import de.welvelia.themis.algorithm.abstracts.AbstractConfigurableAlgorithm;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.exception.AlgorithmHasStoppedException;
import de.welvelia.themis.algorithm.exception.IllegalValueException;
import de.welvelia.themis.algorithm.feasibility.FeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.optimisation.ITimetableOptimisationAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IWriteableIntAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.tuple.BooleanAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.CancelAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.FinishAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.IntAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.IntIntervalAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.ListAlgorithmTuple;
import de.welvelia.themis.algorithm.struct.tuple.StringAlgorithmTuple;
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
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;

public class TimetableOptimisationAlgorithm extends AbstractConfigurableAlgorithm
		implements
			ITimetableOptimisationAlgorithm
{

	/**
	 * Set by start and read by initialiseStatusTuplesbeforeStart and by the run thread. Because
	 * the field is static, a later start on any instance replaces it for every instance.
	 */
	private static AuxVariables auxVariables;

	/**
	 * Holds the user-editable settings. The constructor assigns these static fields and registers
	 * them with configurationTuples. performAlgorithm reads most values once at the start of a
	 * search, but it re-reads the two run counts on every pass of its run loop.
	 */
	private static final class Config
	{

		/**
		 * Index 0 selects first-improvement and any other index selects best-improvement.
		 * resetToDefaultValues selects 0.
		 */
		public static ListAlgorithmTuple strategyTuple;

		/**
		 * Number of random neighbours tried per neighbourhood. The constructor starts it at 1000,
		 * resetToDefaultValues sets 5000, and setValue rejects 0 and negative values.
		 */
		public static IWriteableIntAlgorithmTuple sizeOfNeigbourhoodTuple;

		/**
		 * Number of runs that start from the timetable passed to start. The default is 20, and
		 * setValue rejects 0 and negative values.
		 */
		public static IWriteableIntAlgorithmTuple numberOfRunsTuple;

		/**
		 * Extra runs after the plain ones; each starts from a snapshot of the best plan found by
		 * then. This is a plain IntAlgorithmTuple, so its default of 0 is accepted, and 0 means no
		 * such runs happen.
		 */
		public static IWriteableIntAlgorithmTuple numberOfRunsOnOptimizedTuple;

		/**
		 * Upper bound for how many randomly picked activities one neighbour moves.
		 * performAlgorithm further caps it at the activity count. The default is 5.
		 */
		public static IWriteableIntAlgorithmTuple maxDegreeOfChangePerNeighbourTuple;

		/**
		 * When true, the search ends as soon as a plan with zero violations is adopted as the
		 * current plan.
		 */
		public static BooleanAlgorithmTuple stopIfFeasiblePlanFoundTuple;

		private Config()
		{
		}
	}

	/**
	 * Holds the display tuples shown while the algorithm runs. The String tuples hold formatted
	 * counts and penalties with two decimals, and show "∞" where the value is Integer.MAX_VALUE or
	 * Double.MAX_VALUE.
	 */
	private static final class Status
	{

		/**
		 * Interval from 0 to numberOfRuns. During plain runs it shows the current run number r.
		 */
		public static IntIntervalAlgorithmTuple currentRunTuple;

		/**
		 * Shows r minus numberOfRuns during runs on the optimized snapshot. For example, with 20
		 * plain runs and 5 on the optimized snapshot, run 22 shows 2.
		 */
		public static IntIntervalAlgorithmTuple currentRunOnOptimizedTuple;

		/**
		 * Current size of a neighbour move, bounded above by maxDegreeOfChangePerNeighbourTuple.
		 */
		public static IntIntervalAlgorithmTuple currentRunDegreeOfChangeTuple;

		/**
		 * Best values found over all runs so far. They are refreshed during a run only when the
		 * run's current plan already beats the stored global best.
		 */
		public static StringAlgorithmTuple globalBestViolationsTupel;

		public static StringAlgorithmTuple globalBestPenaltyTupel;

		/**
		 * Violations and penalty of the current run's current plan. They change only in the
		 * periodic refreshes inside a run.
		 */
		public static StringAlgorithmTuple currentRunBestViolationsTupel;

		public static StringAlgorithmTuple currentRunBestPenaltyTupel;

		/**
		 * Score of the plan passed to start. It is set before the thread starts and set again at
		 * the beginning of performAlgorithm.
		 */
		public static StringAlgorithmTuple runStartViolationsTupel;

		public static StringAlgorithmTuple runStartPenaltyTupel;

		/**
		 * Polled by the search at each periodic refresh and after each run; a true value ends the
		 * search with ABORTED_BY_USER_WITH_RESULT. performAlgorithm also sets it to true itself
		 * once its runs end.
		 */
		public static CancelAlgorithmTuple castedCancelTuple;

		/**
		 * Carries the exit code and messages. The run thread's finished callback and
		 * performAlgorithm both write to it.
		 */
		public static FinishAlgorithmTuple castedFinishTuple;

		private Status()
		{
		}

	}

	/**
	 * Filled by AuxVariables.domainPrecalculation, and only when that method returns true. All
	 * arrays are indexed first by activity id, and the timeslot and room values they hold are ids
	 * from numTimeslots and numRooms.
	 */
	private class DomainPrecalculationResult
	{
		/**
		 * domainTs[a][k] together with domainRo[a][k] forms the k-th allowed (timeslot, room) pair
		 * of activity a. Both rows have the same length, which is at least 1.
		 */
		public int[][] domainTs;

		public int[][] domainRo;

		/**
		 * possibleRoomsPerAcPerTs[a][t] lists the rooms allowed for activity a at timeslot t, and
		 * is an empty array when t is not in a's domain. The next field holds the same lengths;
		 * performAlgorithm draws a random room index against it.
		 */
		public int[][][] possibleRoomsPerAcPerTs;

		public int[][] numOfPossibleRoomsPerAcPerTs;

		/**
		 * Number of activities that have a followsTo activity, which is the number of links over
		 * all chains. It sizes the undo buffer in performAlgorithm.
		 */
		public int numberOfTotalFollowsToRelationships;

		/**
		 * Number of followsTo steps from each activity to the root of its chain, the root being
		 * the activity without a followsTo. For A, then B following A, then C following B, the
		 * values are 0, 1 and 2.
		 */
		public int[] distanceToRootVertexPerAccs;

		/**
		 * For each activity, the ids of every activity that shares its chain root, the root
		 * included. All members of one chain get equal contents, and every move shifts all of
		 * them.
		 */
		public int[][] followsToRelationshipsRelatedActivitiesPerAccs;

		/**
		 * Length of the matching row of the previous field; it is 1 for an activity that belongs
		 * to no chain.
		 */
		public int[] numberOfActivitiesToMovePerAccs;

		public DomainPrecalculationResult()
		{
		}
	}

	/**
	 * Holds the per-start state used by start, the run thread and the precalculation. This is the
	 * numberings that turn activities, timeslots and rooms into dense int ids, the mapped start
	 * plan, and a (day, hour) to timeslot id table. The same numberationStorage is passed to
	 * FeasibilityCheckingFunction and EvaluationFunction, which read the int plans by these ids.
	 */
	private static final class AuxVariables
	{

		public NumberationStorage numberationStorage = new NumberationStorage();

		/**
		 * Start plan mapped at construction. initialiseStatusTuplesbeforeStart scores it, while
		 * performAlgorithm maps the timetable again into an array of its own.
		 */
		public int[][] initilizedPlan;

		public Numberation<IRoom> numRooms;

		public Numberation<IActivity> numActivities;

		public Numberation<ITimeslot> numTimeslots;

		/**
		 * Indexed by day number minus 1 and hour minus 1. It gives the timeslot id used when a
		 * chain member is shifted by whole hours within a day.
		 */
		public int[][] dayHourToTimeslotIdMapping;

		/**
		 * Minimum number of milliseconds between periodic status refreshes, which are also where
		 * cancel is polled inside a run. start passes 100.
		 */
		public int fireStatusChangedTime;

		public AuxVariables(
				IProject project,
				ITimetable timetable,
				int
						fireStatusChangedTime)
		{
			// Each activity's id indexes a plan column and every per-activity array in this class
			// and in DomainPrecalculationResult.
			numActivities =
					numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class,
							project.getCourseActivities());
			numTimeslots =
					numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class,
							project.getTimeslots());
			numRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, project.getRooms());

			this.fireStatusChangedTime = fireStatusChangedTime;

			// Has to follow the numberings, because mapTimetable looks activities, timeslots and
			// rooms up in them.
			initilizedPlan = mapTimetable(timetable);

			// The outer length is the day number of the last day, which requires getDays() to be a
			// SortedSet. Row i is filled for the i-th day in iteration order while lookups use
			// getDay() - 1, so the two agree when days are numbered 1, 2, 3 and so on.
			dayHourToTimeslotIdMapping = new int[((IDay) ((SortedSet<?>) project.getDays()).last()).getDay()][];
			int i = 0;
			for (IDay day : project.getDays())
			{
				// Each row is as long as the day's last hour, so the timeslot for hour h sits at
				// index h - 1.
				dayHourToTimeslotIdMapping[i] = new int[day.getLastHourOfDay()];

				for (ITimeslot timeslot : day.getTimeslots())
					dayHourToTimeslotIdMapping[i][timeslot.getHour() - 1] = numTimeslots.getIDAsInt(timeslot);
				i++;
			}
		}

		/**
		 * Builds an int[2][n] plan, where n is the number of appointments. Column activityId holds
		 * that activity's timeslot id in row 0 and its room id in row 1. This needs exactly one
		 * appointment per activity, so that n equals the activity count and every id fits; start
		 * therefore requires a complete timetable before this runs.
		 */
		public int[][] mapTimetable(ITimetable t)
		{
			int size = t.getAppointments().size();
			int[][] mappedTT = new int[2][size];

			for (IAppointment app : t.getAppointments())
			{
				mappedTT[0][numActivities.getIDAsInt(app.getActivity())] = numTimeslots.getIDAsInt(app.getTimeslot());
				mappedTT[1][numActivities.getIDAsInt(app.getActivity())] = numRooms.getIDAsInt(app.getRoom());
			}
			return mappedTT;
		}

		/**
		 * Copies the first numActivities.size() columns of both rows into target. The search keeps
		 * its plans in reused buffers and moves plans between them with this copy instead of
		 * allocating new arrays.
		 */
		public void copyTimetable(int[][] source, int[][] target)
		{
			for (int i = 0; i < numActivities.size(); i++)
			{
				target[0][i] = source[0][i];
				target[1][i] = source[1][i];
			}
		}

		/**
		 * Raised by addC9Relation when a new followsTo link would close a cycle.
		 * domainPrecalculation turns it into a false result.
		 */
		private class CycleDetectedException extends Exception
		{
			private static final long serialVersionUID = -6580543142628785725L;

			public CycleDetectedException()
			{
			}
		}

		/**
		 * Vertex of the followsTo graph. childs holds the nodes of activities that follow this
		 * one. reachableNodes holds this node and every node reached by following followsTo links,
		 * which is how cycles are detected. The root and the distance describe the chain and get
		 * filled in whatever order the links arrive.
		 */
		private class C9Node
		{
			public IActivity activity;

			public int activitiyNumber;

			public Set<C9Node> childs;

			public int distanceToRootVertex;

			public C9Node rootVertexOfConnectedComponent;

			public ArrayList<C9Node> elementsOfConnectedComponent;

			public HashSet<C9Node> reachableNodes;

			public C9Node(
					IActivity activity,
					int
							activityNumber,
					boolean isRootVertex)
			{
				this.activity = activity;
				this.activitiyNumber = activityNumber;
				this.childs = new HashSet<C9Node>();
				this.distanceToRootVertex = 0;
				// Only activities without followsTo start as roots. Other nodes get their root
				// once they are linked to a node that already has one, possibly later through
				// updateSubtrees.
				this.rootVertexOfConnectedComponent = isRootVertex ? this : null;
				this.reachableNodes = new HashSet<>();
				// A node reaches itself, so a link from a node to itself is rejected as a cycle.
				this.reachableNodes.add(this);
				this.elementsOfConnectedComponent = new ArrayList<C9Node>();
			}

			/**
			 * Two nodes are equal when they belong to the same AuxVariables and wrap equal
			 * activities; the activity number is not compared.
			 */
			@Override
			public boolean equals(
					Object obj)
			{
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				C9Node other = (C9Node) obj;
				if (!getOuterType().equals(other.getOuterType()))
					return false;
				if (activity == null)
				{
					if (other.activity != null)
						return false;
				}
				else if (!activity.equals(other.activity))
					return false;
				return true;
			}

			/**
			 * Hashes only the activity, which keeps it consistent with equals.
			 */
			@Override
			public int hashCode()
			{
				return activity.hashCode();
			}

			@Override
			public String toString()
			{
				return new StringBuilder("C9Node [activitiyNumber=").append(activitiyNumber).append("]").toString();
			}

			private AuxVariables getOuterType()
			{
				return AuxVariables.this;
			}
		}

		/**
		 * One candidate placement of an activity, holding a room id and a timeslot id.
		 */
		private class SpaceTime
		{
			public int room;

			public int timeslot;

			public SpaceTime(
					int room,
					int
							timeslot)
			{
				this.room = room;
				this.timeslot = timeslot;
			}
		}

		/**
		 * Records that fromNode follows toNode. If toNode already reaches fromNode through
		 * followsTo links, the new link would close a cycle, so the method throws before changing
		 * anything. Otherwise fromNode inherits toNode's reachable set and, when toNode knows its
		 * root, that root and toNode's distance plus one. updateSubtrees then pushes these values
		 * down to the nodes that follow fromNode.
		 */
		public void addC9Relation(
				C9Node fromNode,
				C9Node toNode)
				throws
				CycleDetectedException
		{
			if (toNode.reachableNodes.contains(fromNode))
				throw new CycleDetectedException();

			toNode.childs.add(fromNode);
			fromNode.reachableNodes.addAll(toNode.reachableNodes);

			if (toNode.rootVertexOfConnectedComponent != null)
			{
				fromNode.distanceToRootVertex = toNode.distanceToRootVertex + 1;
				fromNode.rootVertexOfConnectedComponent = toNode.rootVertexOfConnectedComponent;
			}

			updateSubtrees(fromNode);
		}

		/**
		 * Recursive depth-first pass over the nodes that follow target. Each child receives
		 * target's reachable set and, when target has a root, that root and target's distance plus
		 * one. For example, if A was linked below B first and B is then linked to root C at
		 * distance 1, this pass gives A root C and distance 2. Recursion ends because links that
		 * would form cycles are refused.
		 */
		public void updateSubtrees(
				C9Node target)
		{
			for (C9Node child : target.childs)
			{
				child.reachableNodes.addAll(target.reachableNodes);
				if (target.rootVertexOfConnectedComponent != null)
				{
					child.distanceToRootVertex = target.distanceToRootVertex + 1;
					child.rootVertexOfConnectedComponent = target.rootVertexOfConnectedComponent;
				}
				updateSubtrees(child);
			}
		}

		/**
		 * Computes each activity's domain of allowed (room, timeslot) pairs. It then narrows the
		 * domains along followsTo links until each kept slot has a partner one hour away on the
		 * same day in every directly linked activity. Finally it flattens the domains and chain
		 * data into the result. It returns false, without touching the result, when the links form
		 * a cycle or any domain ends up empty.
		 */
		public boolean domainPrecalculation(
				DomainPrecalculationResult domainPrecalculationResult)
		{
			final int accs = numActivities.size();
			final int ts = numTimeslots.size();
			final int ro = numRooms.size();

			int numberOfFollowsToRelationships = 0;
			/**
			 * Hier sammeln wir die moeglichen Raum-Zeit-Paare ein
			 */
			ArrayList<LinkedList<SpaceTime>> spaceTimesPerAccs = new ArrayList<LinkedList<SpaceTime>>(accs);

			/**
			 * Anfang der Vorberechnung mit c9
			 */
			@SuppressWarnings("unchecked")
			Set<IActivity>[] neighbourhoodsC9 = new Set[accs];
			// One node per activity, indexed by activity id. All nodes are created before any link
			// is added, so a link may point to an activity with a higher id.
			C9Node[] c9NodesPerAccs = new C9Node[accs];
			for (int i = 0; i < accs; i++)
			{
				neighbourhoodsC9[i] = new HashSet<IActivity>();
				IActivity activity = numActivities.getT(i);
				c9NodesPerAccs[i] = new C9Node(activity, numActivities.getIDAsInt(activity), activity.getFollowsTo() == null);
			}

			for (int i = 0; i < accs; i++)
			{
				LinkedList<SpaceTime> spaceTimes = new LinkedList<SpaceTime>();

				final IActivity activity = numActivities.getT(i);

				/**
				 * *************************************************** *
				 * Vorberechnung: Betrachte "folgt aus" ***
				 * **************************************************
				 */
				final IActivity accsFollowsTo = activity.getFollowsTo();
				// Each link is stored in both activities' neighbourhood sets, so the propagation
				// below can revisit it from either end.
				if (accsFollowsTo != null)
				{
					int accsFollowsToID = numActivities.getIDAsInt(accsFollowsTo);

					neighbourhoodsC9[i].add(accsFollowsTo);
					neighbourhoodsC9[accsFollowsToID].add(activity);

					/** Zyklen und verbundene Komponenten **/
					try
					{
						addC9Relation(c9NodesPerAccs[i], c9NodesPerAccs[accsFollowsToID]);
						// Counted only after the link has been accepted.
						numberOfFollowsToRelationships++;
					}
					catch (CycleDetectedException e)
					{
						// A cycle aborts the whole precalculation, and performAlgorithm then stops
						// without a result.
						return false;
					}
				}
				/**
				 * *************************************************** *
				 * Vorberechnung Ende
				 * **************************************************
				 */

				/** Hauptteil **/
				for (int t = 0; t < ts; t++)
				{
					final ITimeslot timeslot = numTimeslots.getT(t);

					{
						// In diesem Abschnitt werden Zeitslots gefiltert:
						// 1. Abweichend von einem moeglichen gelockten Zeitslot der Aktivitaet
						// 2. Verbotener Zeitslot der Aktivitaet
						// 3. Verboten Zeitslot mindestens eines Dozenten,
						// der die Aktivitaet verwaltet.
						final ITimeslot presetLockedTs = activity.getTimeslotLocked();
						// A locked timeslot leaves that slot as the only candidate.
						if (presetLockedTs != null && !presetLockedTs.equals(timeslot))
							continue;

						final Set<? extends ITimeslot> timeslotsForbidden =
								activity.getTimeslotsForbidden();
						if (timeslotsForbidden.size() != 0 && timeslotsForbidden.contains(timeslot))
							continue;

						Set<? extends ITimeslot> teacherForbiddenTs;

						boolean skipThisComb = false;
						// A single teacher who forbids the slot is enough to exclude it.
						for (ITeacher teacher : activity.getTeachers())
						{
							teacherForbiddenTs =
									teacher.getTimeslotsForbidden();
							if (teacherForbiddenTs.contains(timeslot))
							{
								skipThisComb = true;
								break;
							}
						}
						if (skipThisComb)
							continue;
					}
					for (int r = 0; r < ro; r++)
					{
						final IRoom room = numRooms.getT(r);
						int size;
						final ICourse course = activity.getCourse();
						// Tutorials are checked against their maximum size, all other courses
						// against their size.
						if (course instanceof ITutorial)
							size = ((ITutorial) course).getMaxSize();
						else
							size = course.getSize();

						// In diesem Abschnitt werden Raeume gefiltert:
						// 1. Abweichend von einem moeglichen gelockten Raum der Aktivitaet
						// 2. Verbotener Raum der Aktivitaet
						// 3. Zu kleiner Raum
						// 4. Raum ohne notwendige Ressourcen
						// 5. Raum mit verbotenen Ressourcen
						// 6. Raum, der im Zeitslot nicht verfuegbar ist

						final IRoom roomLocked = activity.getRoomLocked();
						if (roomLocked != null && !room.equals(roomLocked))
							continue;

						final Set<? extends IRoom> roomsForbidden = activity.getRoomsForbidden();
						if (roomsForbidden.contains(room))
							continue;

						if (room.getCapacity() < size)
							continue;

						boolean skipThisComb = false;

						for (IResource resource : activity.getResourcesNeeded())
							if (!room.getResources().contains(resource))
							{
								skipThisComb = true;
								break;
							}
						if (skipThisComb)
							continue;

						for (IResource resource : activity.getResourcesForbidden())
							if (room.getResources().contains(resource))
							{
								skipThisComb = true;
								break;
							}
						if (skipThisComb)
							continue;

						// The room's availability is the only check here that depends on both the
						// room and the timeslot. Each pair that passes becomes a domain entry,
						// with rooms added in id order within a timeslot.
						if (room.getTimeslotsAvailable().contains(timeslot))
							spaceTimes.add(new SpaceTime(r, t));
					}
				}
				// i runs in increasing order, so this insert always appends, and the list index
				// equals the activity id.
				spaceTimesPerAccs.add(i, spaceTimes);
			}

			// Worklist of (activity, linked activity) pairs, processed in the manner of arc
			// consistency. It is seeded with every link in both orientations, and whenever an
			// activity's domain shrinks, a pair is queued again for each of that activity's
			// neighbours.
			Deque<IActivity[]> queue = new LinkedList<IActivity[]>();

			// Konsistenz der Domaenen ueber die "folgt auf"-Beziehungen herstellen
			for (int i = 0; i < accs; i++)
			{
				final IActivity activity = numActivities.getT(i);

				for (IActivity neighbour : neighbourhoodsC9[i])
				{
					IActivity[] acs =
					{ activity, neighbour };
					queue.addLast(acs);
				}
			}

			while (!queue.isEmpty())
			{
				// The order within a pair does not matter, because the followsTo tests below
				// decide which activity is the earlier one.
				final IActivity[] firstElement = queue.removeFirst();

				final int activity1ID = numActivities.getIDAsInt(firstElement[0]);
				final int activity2ID = numActivities.getIDAsInt(firstElement[1]);

				final IActivity followsTo0 = firstElement[0].getFollowsTo();
				final IActivity followsTo1 = firstElement[1].getFollowsTo();

				// Here firstElement[0] follows firstElement[1], so [1] is the earlier activity and
				// its domain is passed first.
				if (followsTo0 != null && followsTo0.equals(firstElement[1]))
				{
					final int resultValue =
							followsToIntersectionAndDelete(
									spaceTimesPerAccs.get(activity2ID),
									spaceTimesPerAccs.get(activity1ID));
					// Result bit 1 means the earlier activity lost slots and bit 2 means the later
					// one did; each domain that shrank puts its links back into the queue. The
					// loop terminates because pairs are queued again only after a removal, and the
					// domains are finite.
					if (resultValue == 1)
						for (IActivity neighbour : neighbourhoodsC9[activity2ID])
						{
							IActivity[] acs =
							{ firstElement[1], neighbour };
							queue.addLast(acs);
						}
					else if (resultValue == 2)
						for (IActivity neighbour : neighbourhoodsC9[activity1ID])
						{
							IActivity[] acs =
							{ firstElement[0], neighbour };
							queue.addLast(acs);
						}
					else if (resultValue == 3)
					{
						for (IActivity neighbour : neighbourhoodsC9[activity1ID])
						{
							IActivity[] acs =
							{ neighbour, firstElement[0] };
							queue.addLast(acs);
						}

						for (IActivity neighbour : neighbourhoodsC9[activity2ID])
						{
							IActivity[] acs =
							{ firstElement[1], neighbour };
							queue.addLast(acs);
						}
					}
				}
				else if (followsTo1 != null && followsTo1.equals(firstElement[0]))
				{
					// Mirror case: firstElement[1] follows firstElement[0], so [0] is the earlier
					// activity. The result codes are handled as above with the roles swapped.
					final int resultValue =
							followsToIntersectionAndDelete(
									spaceTimesPerAccs.get(activity1ID),
									spaceTimesPerAccs.get(activity2ID));
					if (resultValue == 1)
						for (IActivity neighbour : neighbourhoodsC9[activity1ID])
						{
							IActivity[] acs =
							{ firstElement[0], neighbour };
							queue.addLast(acs);
						}
					else if (resultValue == 2)
						for (IActivity neighbour : neighbourhoodsC9[activity2ID])
						{
							IActivity[] acs =
							{ firstElement[1], neighbour };
							queue.addLast(acs);
						}
					else if (resultValue == 3)
					{
						for (IActivity neighbour : neighbourhoodsC9[activity1ID])
						{
							IActivity[] acs =
							{ neighbour, firstElement[0] };
							queue.addLast(acs);
						}
						for (IActivity neighbour : neighbourhoodsC9[activity2ID])
						{
							IActivity[] acs =
							{ firstElement[1], neighbour };
							queue.addLast(acs);
						}
					}
				}
			}

			// Flattens each domain into the parallel arrays and builds the per-timeslot room
			// lists.
			int[][] domainRo = new int[accs][];
			int[][] domainTs = new int[accs][];
			int[][][] possibleRoomsPerAcPerTs = new int[accs][numTimeslots.size()][];
			int[][] numOfPossibleRoomsPerAcPerTs = new int[accs][numTimeslots.size()];
			for (int i = 0; i < accs; i++)
			{
				LinkedList<SpaceTime> spaceTimes = spaceTimesPerAccs.get(i);
				int sizeOfDomain = spaceTimes.size();
				// An activity with no allowed placement leaves no complete plan possible.
				if (sizeOfDomain == 0)
					return false;

				domainTs[i] = new int[sizeOfDomain];
				domainRo[i] = new int[sizeOfDomain];
				@SuppressWarnings("unchecked")
				LinkedList<Integer>[] possibleRoomsPerTs = new LinkedList[numTimeslots.size()];

				for (int j = 0; j < sizeOfDomain; j++)
				{
					// Drains the list as it goes; spaceTimesPerAccs is not read after this loop.
					SpaceTime sp = spaceTimes.removeFirst();
					domainTs[i][j] = sp.timeslot;
					domainRo[i][j] = sp.room;

					if (possibleRoomsPerTs[sp.timeslot] == null)
						possibleRoomsPerTs[sp.timeslot] = new LinkedList<Integer>();
					possibleRoomsPerTs[sp.timeslot].add(sp.room);
					numOfPossibleRoomsPerAcPerTs[i][sp.timeslot]++;
				}

				for (int j = 0; j < numTimeslots.size(); j++)
				{
					// Rooms keep their domain order within a timeslot, and a timeslot outside the
					// domain gets an empty array.
					possibleRoomsPerAcPerTs[i][j] = new int[numOfPossibleRoomsPerAcPerTs[i][j]];
					for (int k = 0; k < numOfPossibleRoomsPerAcPerTs[i][j]; k++)
						possibleRoomsPerAcPerTs[i][j][k] = possibleRoomsPerTs[j].removeFirst();
				}

				// Registers the activity with its chain root, in activity-id order. This relies on
				// every node having a root by now.
				c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent.add(c9NodesPerAccs[i]);
			}

			/** am Ende der Vorberechnung: sammle die flachen c9 Daten **/
			int[][] elementsOfConnectedComponentPerAccs = new int[accs][];
			int[] sizeOfConnectedComponentPerAccs = new int[accs];
			int[] distanceToRootVertexPerAccs = new int[accs];
			// Example: A is a root, B follows A and C follows B. This gives distances 0, 1 and 2,
			// the row [A, B, C] with size 3 for each of the three, and a link count of 2.
			for (int i = 0; i < accs; i++)
			{
				distanceToRootVertexPerAccs[i] = c9NodesPerAccs[i].distanceToRootVertex;

				int sizeOfCurrentConnectedComponent = c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent
						.size();
				int[] elementsOfConnectedComponent = new int[sizeOfCurrentConnectedComponent];
				for (int j = 0; j < sizeOfCurrentConnectedComponent; j++)
					elementsOfConnectedComponent[j] =
							c9NodesPerAccs[i].rootVertexOfConnectedComponent.elementsOfConnectedComponent.get(j).activitiyNumber;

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
		 * Removes from ac_1Domain every slot with no ac_2Domain slot one hour later on the same
		 * day. It then removes from ac_2Domain every slot with no remaining ac_1Domain slot one
		 * hour earlier, so ac_1 is always the earlier activity; rooms are ignored. It returns 0 if
		 * nothing was removed, 1 or 2 if only the first or only the second list shrank, and 3 if
		 * both did.
		 */
		private int followsToIntersectionAndDelete(
				List<SpaceTime> ac_1Domain,
				List<SpaceTime>
						ac_2Domain)
		{
			int returnValue = 0;

			boolean intersection = false;

			ITimeslot timeslot1, timeslot2;

			Iterator<SpaceTime> iterator;

			// Example: ac_1 at hours 2 and 5 and ac_2 at hour 3 on the same day. Hour 5 has no
			// partner at hour 6 and is removed, hour 3 still pairs with hour 2, and the result is
			// 1.
			iterator = ac_1Domain.iterator();
			while (iterator.hasNext())
			{
				SpaceTime domainElement1 = iterator.next();
				timeslot1 = numTimeslots.getT(domainElement1.timeslot);
				intersection = false;
				for (SpaceTime domainElement2 : ac_2Domain)
				{
					timeslot2 = numTimeslots.getT(domainElement2.timeslot);
					if (timeslot1.getHour() + 1 == timeslot2.getHour() && timeslot1.getDay() == timeslot2.getDay())
					{
						intersection = true;
						break;
					}
				}

				if (!intersection)
				{
					iterator.remove();
					returnValue = 1;
				}
			}

			intersection = false;

			// The second pass sees ac_1Domain as already reduced by the first pass.
			iterator = ac_2Domain.iterator();
			while (iterator.hasNext())
			{
				SpaceTime domainElement2 = iterator.next();
				timeslot2 = numTimeslots.getT(domainElement2.timeslot);
				intersection = false;
				for (SpaceTime domainElement1 : ac_1Domain)
				{
					timeslot1 = numTimeslots.getT(domainElement1.timeslot);
					if (timeslot2.getHour() - 1 == timeslot1.getHour() && timeslot1.getDay() == timeslot2.getDay())
					{
						intersection = true;
						break;
					}
				}

				if (!intersection)
				{
					iterator.remove();
					// The OR keeps bit 1 from the first pass.
					returnValue |= 2;
				}
			}

			return returnValue;
		}
	}

	/**
	 * Int setting whose setValue accepts only positive values and otherwise throws
	 * IllegalValueException. The bounds given to the constructor are passed on to
	 * IntAlgorithmTuple unchanged.
	 */
	private static final class LocalSearchIntAlgorithmTuple extends IntAlgorithmTuple
	{
		private static final long serialVersionUID = -6722924660820685626L;

		public LocalSearchIntAlgorithmTuple(
				String description,
				String
						longDescription,
				IAlgorithmTuple.AlgorithmTupleNature nature,
				int value,
				int lowerValue,
				int upperValue)
		{
			super(description, longDescription, nature, value, lowerValue, upperValue);
		}

		@Override
		public void setValue(
				int value)
				throws
				IllegalValueException
		{
			if (value > 0)
				this.value.set(value);
			else
				throw new IllegalValueException("Value has to be larger than 0.");
		}
	}

	/**
	 * Also returned by getUID.
	 */
	private static final long serialVersionUID = 7375273913713716719L;

	/**
	 * Creates the status and options containers through the superclass. It then creates every
	 * Config and Status tuple, stores each in its static field, and adds it either to
	 * configurationTuples or to one of three status containers; the cancel and finish tuples are
	 * added last through AbstractAlgorithm helpers.
	 */
	public TimetableOptimisationAlgorithm()
	{
		super(new ContainerAlgorithmTuple(Messages.getString("TimetableOptimisationAlgorithm.shortStatusContainerTuple"),
				Messages.getString("TimetableOptimisationAlgorithm.longStatusContainerTuple")), new ContainerAlgorithmTuple(
				Messages.getString("TimetableOptimisationAlgorithm.shortOptionsContainerTuple"),
				Messages.getString("TimetableOptimisationAlgorithm.longOptionsContainerTuple")));

		// List position matters: index 0 is first-improvement, and performAlgorithm treats any
		// other selected index as best-improvement.
		List<String> localSearchStrategyList = new ArrayList<String>();
		localSearchStrategyList.add(Messages.getString("TimetableOptimisationAlgorithm.firstImprovement"));
		localSearchStrategyList.add(Messages.getString("TimetableOptimisationAlgorithm.bestImprovement"));
		Config.strategyTuple =
				new ListAlgorithmTuple(Messages.getString("TimetableOptimisationAlgorithm.shortStrategyTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longStrategyTuple"), localSearchStrategyList,
						1);
		this.configurationTuples.addTuple(Config.strategyTuple);

		Config.sizeOfNeigbourhoodTuple =
				new LocalSearchIntAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortSizeOfNeigbourhoodTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longSizeOfNeigbourhoodTuple"),
						IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_INT, 1000, 0, Integer.MAX_VALUE);
		this.configurationTuples.addTuple(Config.sizeOfNeigbourhoodTuple);

		Config.numberOfRunsTuple =
				new LocalSearchIntAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortNumberOfRunsTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longNumberOfRunsTuple"),
						IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_INT, 20, 0, Integer.MAX_VALUE);
		this.configurationTuples.addTuple(Config.numberOfRunsTuple);

		Config.numberOfRunsOnOptimizedTuple =
				new IntAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortNumberOfRunsOnOptimizedTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longNumberOfRunsOnOptimizedTuple"),
						IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_INT, 0, 0, Integer.MAX_VALUE);
		this.configurationTuples.addTuple(Config.numberOfRunsOnOptimizedTuple);

		Config.maxDegreeOfChangePerNeighbourTuple =
				new LocalSearchIntAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortMaxDegreeOfChangePerNeighbourTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longMaxDegreeOfChangePerNeighbourTuple"),
						IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_INT, 5, 0, Integer.MAX_VALUE);
		this.configurationTuples.addTuple(Config.maxDegreeOfChangePerNeighbourTuple);

		Config.stopIfFeasiblePlanFoundTuple =
				new BooleanAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortStopIfFeasiblePlanFoundTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longStopIfFeasiblePlanFoundTuple"),
						IAlgorithmTuple.AlgorithmTupleNature.WRITEABLE_BOOLEAN, false);

		this.configurationTuples.addTuple(Config.stopIfFeasiblePlanFoundTuple);

		ContainerAlgorithmTuple startInformationContainer =
				new ContainerAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortStartInformationContainer"),
						Messages.getString("TimetableOptimisationAlgorithm.longStartInformationContainer"));
		Status.runStartViolationsTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortRunStartViolationsTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longRunStartViolationsTupel"),
						"0");
		startInformationContainer.addTuple(Status.runStartViolationsTupel);
		Status.runStartPenaltyTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortRunStartPenaltyTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longRunStartPenaltyTupel"),
						"0.00");
		startInformationContainer.addTuple(Status.runStartPenaltyTupel);

		this.statusTuples.addTuple(startInformationContainer);

		ContainerAlgorithmTuple bestFoundInformationContainer =
				new ContainerAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortBestFoundInformationContainer"),
						Messages.getString("TimetableOptimisationAlgorithm.longBestFoundInformationContainer"));
		Status.globalBestViolationsTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortGlobalBestViolationsTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longGlobalBestViolationsTupel"),
						"0");
		bestFoundInformationContainer.addTuple(Status.globalBestViolationsTupel);
		Status.globalBestPenaltyTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortGlobalBestPenaltyTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longGlobalBestPenaltyTupel"),
						"0.00");
		bestFoundInformationContainer.addTuple(Status.globalBestPenaltyTupel);

		this.statusTuples.addTuple(bestFoundInformationContainer);

		ContainerAlgorithmTuple currentRunInformationContainer =
				new ContainerAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunInformationContainer"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunInformationContainer"));

		Status.currentRunBestViolationsTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunBestViolationsTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunBestViolationsTupel"),
						"0");
		currentRunInformationContainer.addTuple(Status.currentRunBestViolationsTupel);
		Status.currentRunBestPenaltyTupel =
				new StringAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunBestPenaltyTupel"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunBestPenaltyTupel"),
						"0.00");
		currentRunInformationContainer.addTuple(Status.currentRunBestPenaltyTupel);

		Status.currentRunTuple =
				new IntIntervalAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunTuple"), 0, 0, 0);
		currentRunInformationContainer.addTuple(Status.currentRunTuple);

		Status.currentRunOnOptimizedTuple =
				new IntIntervalAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunOnOptimizedTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunOnOptimizedTuple"), 0, 0, 0);
		currentRunInformationContainer.addTuple(Status.currentRunOnOptimizedTuple);

		Status.currentRunDegreeOfChangeTuple =
				new IntIntervalAlgorithmTuple(
						Messages.getString("TimetableOptimisationAlgorithm.shortCurrentRunDegreeOfChangeTuple"),
						Messages.getString("TimetableOptimisationAlgorithm.longCurrentRunDegreeOfChangeTuple"), 0, 0, 0);
		currentRunInformationContainer.addTuple(Status.currentRunDegreeOfChangeTuple);

		this.statusTuples.addTuple(currentRunInformationContainer);

		Status.castedCancelTuple =
				AbstractAlgorithm.addCancelTuple(this.statusTuples,
						Messages.getString("TimetableOptimisationAlgorithm.cancelTuple"));
		Status.castedFinishTuple =
				AbstractAlgorithm.addFinishTuple(this.statusTuples,
						Messages.getString("TimetableOptimisationAlgorithm.finishTuple"));
	}

	@Override
	public final String getLongDescription()
	{
		return Messages.getString("TimetableOptimisationAlgorithm.longDescription");
	}

	@Override
	public final String getName()
	{
		return Messages.getString("TimetableOptimisationAlgorithm.name");
	}

	@Override
	public final long getUID()
	{
		return serialVersionUID;
	}

	/**
	 * Invokes the AlgorithmComponent's FeasibilityChecking algorithm to check
	 * whether the given project with the timetable 'timetable' qualifies for
	 * optimization.
	 * 
	 * @return true iff the FeasibilityChecking result for 'project' and
	 *         'timetable' is complete.
	 */
	@Override
	public final boolean isPreconditionFulfilled(
			IProject project,
			ITimetable timetable)
	{
		// start relies on this check, because mapTimetable sizes its plan by the appointment count
		// and indexes it by activity id.
		return AlgorithmComponent.getInstance().getFeasibilityChecking()
				.checkFeasibilityWithInformations(project, timetable).isComplete();
	}

	/**
	 * Resets all algorithm's configuration tuples to default values.
	 */
	@Override
	public final void resetToDefaultValues()
	{
		// If any value were rejected, it would only be printed, and the settings after it in this
		// block would be left unchanged.
		try
		{
			Config.strategyTuple.setSelectedIndexForced(0);
			Config.sizeOfNeigbourhoodTuple.setValue(5000);
			Config.numberOfRunsTuple.setValue(20);
			Config.numberOfRunsOnOptimizedTuple.setValue(0);
			Config.maxDegreeOfChangePerNeighbourTuple.setValue(5);
			Config.stopIfFeasiblePlanFoundTuple.setValueForced(false);
		}
		catch (
				IllegalValueException
				e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Starts the algorithm.
	 */
	@Override
	public final void start(
			final IProject actualProject,
			final ITimetable timetable)
	{
		if (actualProject == null)
			throw new IllegalArgumentException("übergebenes Projekt ist null");
		if (timetable == null)
			throw new IllegalArgumentException("übergebener Stundenplan ist null");
		if (!isPreconditionFulfilled(actualProject, timetable))
			throw new IllegalArgumentException("Übergebener Stundenplan ist nicht vollständig.");
		// initialiseStatusTuplesbeforeStart and performAlgorithm both read this field.
		this.project = actualProject;
		int fireStatusChangedTime = 100;
		// Replaces the shared static state. This has to happen before the status setup and before
		// the thread starts, because both read it.
		auxVariables = new AuxVariables(actualProject, timetable, fireStatusChangedTime);

		initialiseStatusTuplesbeforeStart();
		fireStatusChanged(this);

		// The thread runs performAlgorithm with the timetable captured here. Its finished callback
		// records the exit code in the finish tuple and notifies listeners.
		final AbstractAlgorithmRunThread thread = new AbstractAlgorithmRunThread()
		{
			@Override
			protected void finished(
					IAlgorithm.AlgorithmExitCode exitCode)
			{
				Status.castedFinishTuple.setFinished(exitCode);
				TimetableOptimisationAlgorithm.this.fireStatusChanged(TimetableOptimisationAlgorithm.this);
			}

			@Override
			protected IAlgorithm.AlgorithmExitCode performAlgorithm()
					throws
					AlgorithmHasStoppedException
			{
				IAlgorithm.AlgorithmExitCode exitCode = TimetableOptimisationAlgorithm.this.performAlgorithm(timetable);
				return exitCode;
			}
		};

		// start returns right away; progress and results arrive through status events and the
		// database.
		thread.start();
	}

	/**
	 * Scores the mapped start plan and resets the display before the thread starts. The penalty is
	 * evaluated only for a plan with zero violations; otherwise it is Double.MAX_VALUE, shown as
	 * ∞. The run counters are reset to 0, and their upper bounds are taken from the current
	 * settings.
	 */
	private void initialiseStatusTuplesbeforeStart()
	{
		int initializedPlanViolations =
				FeasibilityCheckingFunction.checkValidity(project, auxVariables.initilizedPlan, auxVariables.numberationStorage, Integer.MAX_VALUE);
		double initializedPlanPenalty;
		if (initializedPlanViolations == 0)
			initializedPlanPenalty =
					EvaluationFunction.evaluate(project, auxVariables.initilizedPlan, auxVariables.numberationStorage, Integer.MAX_VALUE);
		else
			initializedPlanPenalty = Double.MAX_VALUE;

		Status.runStartViolationsTupel.setValue(initializedPlanViolations == Integer.MAX_VALUE ? "∞"
				: Integer.toString(initializedPlanViolations));
		Status.runStartPenaltyTupel.setValue(initializedPlanPenalty == Double.MAX_VALUE ? "∞" : String.format("%1$.2f",
				initializedPlanPenalty));

		Status.globalBestViolationsTupel.setValue(initializedPlanViolations == Integer.MAX_VALUE ? "∞"
				: Integer.toString(initializedPlanViolations));
		Status.globalBestPenaltyTupel.setValue(initializedPlanPenalty == Double.MAX_VALUE ? "∞" : String.format("%1$.2f",
				initializedPlanPenalty));

		Status.currentRunBestPenaltyTupel.setValue(initializedPlanPenalty == Double.MAX_VALUE ? "∞" : String.format(
				"%1$.2f", initializedPlanPenalty));

		Status.currentRunTuple.setLowerValue(0);
		Status.currentRunTuple.setValue(0);
		Status.currentRunTuple.setUpperValue(Config.numberOfRunsTuple.getValue());

		Status.currentRunOnOptimizedTuple.setLowerValue(0);
		Status.currentRunOnOptimizedTuple.setValue(0);
		Status.currentRunOnOptimizedTuple.setUpperValue(Config.numberOfRunsOnOptimizedTuple.getValue());

		Status.currentRunDegreeOfChangeTuple.setLowerValue(0);
		Status.currentRunDegreeOfChangeTuple.setValue(0);
		Status.currentRunDegreeOfChangeTuple.setUpperValue(Config.maxDegreeOfChangePerNeighbourTuple.getValue());

		// Clears the cancel flag, because performAlgorithm sets it to true whenever a search ends.
		Status.castedCancelTuple.setCancel(false);

		Status.castedFinishTuple.setFinished(IAlgorithm.AlgorithmExitCode.IS_RUNNING);
		Status.castedFinishTuple.setMessage(Messages.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageA"));
		Status.castedFinishTuple.setLongMessage(new LinkedList<String>());
	}

	/*
	 * begin first run
	 * map start-solution and its evaluation function length
	 * run x times
	 *    y times:
	 *	   copy start-solution into neighbourhood
	 *	   change neighbour degree of changes times
	 *     create neighbourhood (size_of neighbourhood)
	 *  end y
	 *	local min = min neighbour
	 *  if length (local min ) < ( global min )
	 *		global min = min neighbour
	 * end x
	 * if length (global min ) < (start-solution )
	 * 		create new timetable and save in database
	 */
	private IAlgorithm.AlgorithmExitCode performAlgorithm(
			ITimetable timetable)
			throws
			AlgorithmHasStoppedException
	{
		// Runs on the search thread and follows the plan in the comment above. A neighbour is made
		// by moving a few random activities, together with their chains, to random allowed slots.
		// It is scored with FeasibilityCheckingFunction and, when feasible, with
		// EvaluationFunction, and is either kept or undone.
		Random randomGenerator = new Random();
		int numberOfActivities = auxVariables.numActivities.size();

		// With no activities there is nothing to move, and the nextInt calls below would receive
		// 0.
		if (numberOfActivities == 0)
		{
			Status.castedFinishTuple.setFinished(IAlgorithm.AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
			Status.castedFinishTuple
					.setMessage(Messages.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageB"));
			this.fireStatusChanged(this);

			throw new AlgorithmHasStoppedException(IAlgorithm.AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
		}

		int sizeOfNeighbourhood = Config.sizeOfNeigbourhoodTuple.getValue();
		// Capping at the activity count keeps numberOfActivities - i positive in nextInt, since
		// one neighbour picks that many distinct activities at most.
		int maxDegreeOfChange = Math.min(Config.maxDegreeOfChangePerNeighbourTuple.getValue(), numberOfActivities);
		int degreeOfChange = 1;
		boolean bestImprovementStrategy = Config.strategyTuple.getSelectedIndex() != 0;
		boolean stopAlgIfFeasibleFound = Config.stopIfFeasiblePlanFoundTuple.getValue();

		// A separate array that is never written afterwards. Each plain run starts from it, and
		// the final save decision compares against its score.
		int[][] initializedTimetable = auxVariables.mapTimetable(timetable);

		int initializedTimetableViolations =
				FeasibilityCheckingFunction.checkValidity(project, initializedTimetable, auxVariables.numberationStorage, Integer.MAX_VALUE);
		double initializedTimetablePenalty;
		// As in initialiseStatusTuplesbeforeStart, an infeasible plan gets the penalty
		// Double.MAX_VALUE, so any feasible plan with a finite penalty beats it.
		if (initializedTimetableViolations == 0)
			initializedTimetablePenalty =
					EvaluationFunction.evaluate(project, initializedTimetable, auxVariables.numberationStorage, Double.MAX_VALUE);
		else
			initializedTimetablePenalty = Double.MAX_VALUE;

		// Lokale Suche nach beiden Suchstrategien
		int[][] globalBestTimetable = new int[2][numberOfActivities];
		auxVariables.copyTimetable(initializedTimetable, globalBestTimetable);
		int globalBestTimetableViolations = initializedTimetableViolations;
		double globalBestTimetablePenalty = initializedTimetablePenalty;

		// Per-run working plans. bestInfeasibleViolations holds the violation count of the run's
		// current plan, which is 0 once that plan is feasible, and bestFeasiblePenalty holds its
		// penalty. Between neighbours, tempTimetable holds the same placements as the current
		// plan.
		int[][] bestFeasible = new int[2][numberOfActivities];
		int[][] bestInfeasible = new int[2][numberOfActivities];
		double bestFeasiblePenalty = -1d;
		int bestInfeasibleViolations = -1;

		int[][] bestTimetableInNeighbourhood = new int[2][numberOfActivities];
		double bestTimetableInNeighbourhoodPenalty = -1d;
		int bestTimetableInNeighbourhoodViolations = -1;

		int[][] tempTimetable = new int[2][numberOfActivities];
		double tempTimetablePenalty = -1;
		int tempTimetableViolations = -1;

		// Snapshot of the global best, taken once at the first run past numberOfRuns. Every later
		// run starts from this snapshot.
		int[][] msOptimizedTimetable = new int[2][numberOfActivities];
		double msOptimizedTimetablePenalty = -1;
		int msOptimizedTimetableViolations = -1;

		// Permutation of activity ids kept across neighbours. Each pick swaps the chosen id behind
		// a shrinking prefix, so one neighbour never picks the same activity twice, and the array
		// stays a permutation.
		int[] randomActivityArray = new int[numberOfActivities];
		for (int i = 0; i < numberOfActivities; i++)
			randomActivityArray[i] = i;

		long currentTime = System.currentTimeMillis();

		boolean userAbort = false;
		boolean stopWholeAlgorithm = false;
		boolean useOptimizedAsInitialTT = false;
		boolean bestFoundViolationsZero = false;

		// Anzeige im Algorithmus-Manager
		Status.runStartViolationsTupel.setValue(globalBestTimetableViolations == Integer.MAX_VALUE ? "∞"
				: Integer.toString(globalBestTimetableViolations));
		Status.runStartPenaltyTupel.setValue(globalBestTimetablePenalty == Double.MAX_VALUE ? "∞" : String.format(
				"%1$.2f", globalBestTimetablePenalty));
		fireStatusChanged(this);

		DomainPrecalculationResult domainPrecalculationResult = new DomainPrecalculationResult();
		// Fails on a followsTo cycle or an activity with no allowed placement; the search then
		// ends without touching the database.
		if (!auxVariables.domainPrecalculation(domainPrecalculationResult))
		{
			List<String> longMessage = new LinkedList<>();
			longMessage.add(Messages.getString("TimetableOptimisationAlgorithm.longMessage"));

			Status.castedFinishTuple.setMessage(Messages
					.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageC"));
			Status.castedFinishTuple.setLongMessage(longMessage);
			fireStatusChanged(this);

			throw new AlgorithmHasStoppedException(IAlgorithm.AlgorithmExitCode.TERMINATED_WITHOUT_RESULT);
		}

		// Undo buffer: row 0 holds an activity id, and rows 1 and 2 hold its previous timeslot and
		// room. One pick moves a whole chain of at most 1 + numberOfTotalFollowsToRelationships
		// activities, and a neighbour makes at most maxDegreeOfChange picks, which gives this
		// length. For example, degree 5 with 3 links gives 20 entries.
		int[][] oldTempTimetableValues =
				new int[3][maxDegreeOfChange * 1 + maxDegreeOfChange
						* domainPrecalculationResult.numberOfTotalFollowsToRelationships];

		// r counts from 1 to numberOfRuns + numberOfRunsOnOptimized. With 20 and 5, runs 1 to 20
		// start from the given timetable and runs 21 to 25 start from the snapshot.
		for (int r = 1; r <= Config.numberOfRunsTuple.getValue() + Config.numberOfRunsOnOptimizedTuple.getValue(); r++)
		{
			if (r > Config.numberOfRunsTuple.getValue() && !useOptimizedAsInitialTT)
			{
				useOptimizedAsInitialTT = true;
				auxVariables.copyTimetable(globalBestTimetable, msOptimizedTimetable);
				msOptimizedTimetablePenalty = globalBestTimetablePenalty;
				msOptimizedTimetableViolations = globalBestTimetableViolations;
			}
			// Each run starts at degree 1 and from its start plan. A feasible start goes into
			// bestFeasible and any other into bestInfeasible, with tempTimetable as the working
			// copy.
			degreeOfChange = 1;

			int currentNeighbour;

			// Startzeitplan der jeweiligen Suche wird festgelegt
			if (useOptimizedAsInitialTT)
				if (msOptimizedTimetableViolations == 0)
				{
					auxVariables.copyTimetable(msOptimizedTimetable, bestFeasible);
					bestFeasiblePenalty = msOptimizedTimetablePenalty;
					bestInfeasibleViolations = msOptimizedTimetableViolations;
					auxVariables.copyTimetable(bestFeasible, tempTimetable);
				}
				else
				{
					auxVariables.copyTimetable(msOptimizedTimetable, bestInfeasible);
					bestFeasiblePenalty = msOptimizedTimetablePenalty;
					bestInfeasibleViolations = msOptimizedTimetableViolations;
					auxVariables.copyTimetable(bestInfeasible, tempTimetable);
				}

			else if (initializedTimetableViolations == 0)
			{
				auxVariables.copyTimetable(initializedTimetable, bestFeasible);
				bestFeasiblePenalty = initializedTimetablePenalty;
				bestInfeasibleViolations = initializedTimetableViolations;
				auxVariables.copyTimetable(bestFeasible, tempTimetable);
			}
			else
			{
				auxVariables.copyTimetable(initializedTimetable, bestInfeasible);
				bestFeasiblePenalty = initializedTimetablePenalty;
				bestInfeasibleViolations = initializedTimetableViolations;
				auxVariables.copyTimetable(bestInfeasible, tempTimetable);
			}

			// Best-improvement samples a whole neighbourhood around the current plan, undoing
			// every move, and then decides on one step using the best neighbour found.
			if (bestImprovementStrategy) // Best-Improvement-Strategie
			{
				boolean stop = false;
				while (!stop)
				{
					// Periodisches Update der Anzeige im Algorithmus-Manager
					if (System.currentTimeMillis() - currentTime > auxVariables.fireStatusChangedTime)
					{
						// Refreshed at most once per fireStatusChangedTime milliseconds. The
						// global best tuples change here only if this run's current plan already
						// beats the stored global best.
						Status.currentRunBestViolationsTupel.setValue(bestInfeasibleViolations == Integer.MAX_VALUE ? "∞"
								: Integer.toString(bestInfeasibleViolations));
						Status.currentRunBestPenaltyTupel.setValue(bestFeasiblePenalty == Double.MAX_VALUE ? "∞" : String
								.format("%1$.2f", bestFeasiblePenalty));

						if (useOptimizedAsInitialTT)
							Status.currentRunOnOptimizedTuple.setValue(r
									- Config.numberOfRunsTuple.getValue());
						else
							Status.currentRunTuple.setValue(r);
						Status.currentRunDegreeOfChangeTuple.setValue(degreeOfChange);

						if (bestFoundViolationsZero)
							Status.globalBestViolationsTupel.setValue(Integer.toString(0));
						else if (bestInfeasibleViolations < globalBestTimetableViolations)
							Status.globalBestViolationsTupel.setValue(Integer.toString(bestInfeasibleViolations));
						if (bestFeasiblePenalty < globalBestTimetablePenalty)
							Status.globalBestPenaltyTupel.setValue(String.format("%1$.2f", bestFeasiblePenalty));

						// After a cancel, continue goes back to the loop test, which ends the run
						// without sampling another neighbourhood.
						if (Status.castedCancelTuple.isCancel())
						{
							stop = true;
							userAbort = true;
							Status.castedFinishTuple
									.setMessage(Messages
											.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageAborted"));
						}
						fireStatusChanged(this);

						currentTime = System.currentTimeMillis();
						if (stop)
							continue;
					}

					// The neighbourhood best starts as the current plan, so only strict
					// improvements replace it.
					currentNeighbour = 1;
					if (bestInfeasibleViolations == 0)
						auxVariables.copyTimetable(bestFeasible, bestTimetableInNeighbourhood);
					else
						auxVariables.copyTimetable(bestInfeasible, bestTimetableInNeighbourhood);
					bestTimetableInNeighbourhoodPenalty = bestFeasiblePenalty;
					bestTimetableInNeighbourhoodViolations = bestInfeasibleViolations;

					while (currentNeighbour <= sizeOfNeighbourhood)
					{
						int numberOfChangesInTempTimetable = 0;
						for (int i = 0; i < degreeOfChange; i++)
						{
							// Picks from the first numberOfActivities - i entries and swaps the
							// pick to the end of that prefix, so the next pick in this neighbour
							// cannot repeat it.
							int randomIndex = randomGenerator.nextInt(numberOfActivities - i);
							int randomActivity = randomActivityArray[randomIndex];

							randomActivityArray[randomIndex] = randomActivityArray[numberOfActivities - i - 1];
							randomActivityArray[numberOfActivities - i - 1] = randomActivity;

							// A random entry of the picked activity's domain fixes its timeslot
							// and its room.
							int randomDomainIdx = randomGenerator.nextInt(domainPrecalculationResult.domainTs[randomActivity].length);

							// Moves every member of the picked activity's chain, so followsTo
							// pairs keep their one-hour spacing.
							for (int j = 0; j < domainPrecalculationResult.numberOfActivitiesToMovePerAccs[randomActivity];
									j++)
							{
								final int activityToMove =
										domainPrecalculationResult.followsToRelationshipsRelatedActivitiesPerAccs[randomActivity][j];

								// The old values are saved before anything is written, so the undo
								// loop can restore them.
								oldTempTimetableValues[0][numberOfChangesInTempTimetable] = activityToMove;
								oldTempTimetableValues[1][numberOfChangesInTempTimetable] = tempTimetable[0][activityToMove];
								oldTempTimetableValues[2][numberOfChangesInTempTimetable] = tempTimetable[1][activityToMove];

								ITimeslot tsObject = auxVariables.numTimeslots
										.getT(domainPrecalculationResult.domainTs[randomActivity][randomDomainIdx]);
								// Every chain member moves to the same day, shifted by its
								// distance difference to the picked activity. Picking B (distance
								// 1) for day 2 hour 3 puts root A (distance 0) at hour 2 and C
								// (distance 2) at hour 4. The propagation kept, for each slot of
								// an activity, a same-day slot one hour apart for every directly
								// linked activity.
								tempTimetable[0][activityToMove] =
										auxVariables.dayHourToTimeslotIdMapping[tsObject.getDay() - 1][tsObject.getHour() - 1
												+ domainPrecalculationResult.distanceToRootVertexPerAccs[activityToMove]
												- domainPrecalculationResult.distanceToRootVertexPerAccs[randomActivity]];

								// The picked activity takes the room from its domain entry. Every
								// other member draws a random room allowed at its new timeslot.
								if (activityToMove == randomActivity)
									tempTimetable[1][randomActivity] =
											domainPrecalculationResult.domainRo[randomActivity][randomDomainIdx];
								else
								{
									int randomRoomIdx =
											randomGenerator
													.nextInt(domainPrecalculationResult.numOfPossibleRoomsPerAcPerTs[activityToMove][tempTimetable[0][activityToMove]]);
									tempTimetable[1][activityToMove] =
											domainPrecalculationResult.possibleRoomsPerAcPerTs[activityToMove][tempTimetable[0][activityToMove]][randomRoomIdx];
								}

								numberOfChangesInTempTimetable++;
							}
						}

						tempTimetableViolations =
								FeasibilityCheckingFunction.checkValidity(project, tempTimetable, auxVariables.numberationStorage, bestTimetableInNeighbourhoodViolations);
						if (tempTimetableViolations == 0)
						{
							tempTimetablePenalty =
									EvaluationFunction.evaluate(project, tempTimetable, auxVariables.numberationStorage, bestTimetableInNeighbourhoodPenalty);
							// A feasible neighbour replaces the neighbourhood best only with a
							// strictly lower penalty. An infeasible one needs fewer violations,
							// which can never happen while the best has 0.
							if (tempTimetablePenalty < bestTimetableInNeighbourhoodPenalty)
							{
								auxVariables.copyTimetable(tempTimetable, bestTimetableInNeighbourhood);
								bestTimetableInNeighbourhoodPenalty = tempTimetablePenalty;
								bestTimetableInNeighbourhoodViolations = 0;
							}
						}
						else
						{
							if (tempTimetableViolations < bestTimetableInNeighbourhoodViolations)
							{
								auxVariables.copyTimetable(tempTimetable, bestTimetableInNeighbourhood);
								bestTimetableInNeighbourhoodViolations = tempTimetableViolations;
							}
						}

						// Undoes the moves in reverse order. If two picks share a chain, the later
						// entry holds values the earlier pick wrote, so reversing restores the
						// plan exactly.
						for (int i = numberOfChangesInTempTimetable - 1; i >= 0; i--)
						{
							tempTimetable[0][oldTempTimetableValues[0][i]] = oldTempTimetableValues[1][i];
							tempTimetable[1][oldTempTimetableValues[0][i]] = oldTempTimetableValues[2][i];
						}
						currentNeighbour++;
					}

					// Ein Move wird ausgefuehrt
					if (bestTimetableInNeighbourhoodViolations == 0)
					{
						// A neighbourhood best with zero violations becomes the current plan, and
						// tempTimetable follows so the next neighbourhood starts from it. The
						// degree drops back to 1.
						auxVariables.copyTimetable(bestTimetableInNeighbourhood, bestFeasible);
						bestFeasiblePenalty = bestTimetableInNeighbourhoodPenalty;
						auxVariables.copyTimetable(bestFeasible, tempTimetable);
						bestFoundViolationsZero = true;

						bestInfeasibleViolations = 0;

						degreeOfChange = 1;
						currentNeighbour = 1;

						if (stopAlgIfFeasibleFound)
						{
							stopWholeAlgorithm = true;
							stop = true;
						}
					}
					else if (bestTimetableInNeighbourhoodViolations < bestInfeasibleViolations)
					{
						// Fewer, but still nonzero, violations: the neighbourhood best becomes the
						// new current plan.
						auxVariables.copyTimetable(bestTimetableInNeighbourhood, bestInfeasible);
						bestInfeasibleViolations = bestTimetableInNeighbourhoodViolations;
						auxVariables.copyTimetable(bestInfeasible, tempTimetable);

						degreeOfChange = 1;
						currentNeighbour = 1;
					}
					else if (degreeOfChange < maxDegreeOfChange)
					{
						// When the neighbourhood best is infeasible and no better than the current
						// plan, the degree grows by one, and the run ends once the degree has
						// reached maxDegreeOfChange.
						degreeOfChange++;
					}
					else
					{
						stop = true;
					}
				}
			}
			else
			// First-Improvement-Strategie
			{
				// First-improvement keeps each improving neighbour at once and restarts the
				// neighbourhood count; all other neighbours are undone immediately.
				currentNeighbour = 1;
				boolean stop = false;
				while (!stop)
				{
					while (currentNeighbour <= sizeOfNeighbourhood)
					{
						int numberOfChangesInTempTimetable = 0;
						for (int i = 0; i < degreeOfChange; i++)
						{
							int randomIndex = randomGenerator.nextInt(numberOfActivities - i);
							int randomActivity = randomActivityArray[randomIndex];

							randomActivityArray[randomIndex] = randomActivityArray[numberOfActivities - i - 1];
							randomActivityArray[numberOfActivities - i - 1] = randomActivity;

							int randomDomainIdx = randomGenerator.nextInt(domainPrecalculationResult.domainTs[randomActivity].length);

							for (int j = 0; j < domainPrecalculationResult.numberOfActivitiesToMovePerAccs[randomActivity];
									j++)
							{
								final int activityToMove =
										domainPrecalculationResult.followsToRelationshipsRelatedActivitiesPerAccs[randomActivity][j];

								oldTempTimetableValues[0][numberOfChangesInTempTimetable] = activityToMove;
								oldTempTimetableValues[1][numberOfChangesInTempTimetable] = tempTimetable[0][activityToMove];
								oldTempTimetableValues[2][numberOfChangesInTempTimetable] = tempTimetable[1][activityToMove];

								ITimeslot tsObject = auxVariables.numTimeslots
										.getT(domainPrecalculationResult.domainTs[randomActivity][randomDomainIdx]);
								tempTimetable[0][activityToMove] =
										auxVariables.dayHourToTimeslotIdMapping[tsObject.getDay() - 1][tsObject.getHour() - 1
												+ domainPrecalculationResult.distanceToRootVertexPerAccs[activityToMove]
												- domainPrecalculationResult.distanceToRootVertexPerAccs[randomActivity]];

								if (activityToMove == randomActivity)
									tempTimetable[1][randomActivity] =
											domainPrecalculationResult.domainRo[randomActivity][randomDomainIdx];
								else
								{
									int randomRoomIdx =
											randomGenerator
													.nextInt(domainPrecalculationResult.numOfPossibleRoomsPerAcPerTs[activityToMove][tempTimetable[0][activityToMove]]);
									tempTimetable[1][activityToMove] =
											domainPrecalculationResult.possibleRoomsPerAcPerTs[activityToMove][tempTimetable[0][activityToMove]][randomRoomIdx];
								}

								numberOfChangesInTempTimetable++;
							}
						}

						// Scored against the current plan's violations, not against a
						// neighbourhood best.
						tempTimetableViolations =
								FeasibilityCheckingFunction.checkValidity(project, tempTimetable, auxVariables.numberationStorage, bestInfeasibleViolations);
						if (tempTimetableViolations == 0)
						{
							tempTimetablePenalty =
									EvaluationFunction.evaluate(project, tempTimetable, auxVariables.numberationStorage, bestFeasiblePenalty);
							// Feasible and cheaper: the change stays in tempTimetable, which is
							// now the current plan.
							if (tempTimetablePenalty < bestFeasiblePenalty)
							{
								auxVariables.copyTimetable(tempTimetable, bestFeasible);
								bestFeasiblePenalty = tempTimetablePenalty;

								bestInfeasibleViolations = 0;

								bestFoundViolationsZero = true;

								degreeOfChange = 1;
								// Set to 0 because the currentNeighbour++ at the end of the loop
								// body brings it back to 1, which restarts the neighbourhood
								// count.
								currentNeighbour = 0;

								if (stopAlgIfFeasibleFound)
								{
									Status.castedFinishTuple
											.setMessage(Messages
													.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageTerminated"));
									fireStatusChanged(this);
									stopWholeAlgorithm = true;
									// Leaves the neighbour loop directly, skipping the status
									// refresh; stopWholeAlgorithm then ends this run and the outer
									// run loop.
									break;
								}
							}
							else
								for (int i = numberOfChangesInTempTimetable - 1; i >= 0; i--)
								{
									// Feasible but not cheaper: the move is undone.
									tempTimetable[0][oldTempTimetableValues[0][i]] = oldTempTimetableValues[1][i];
									tempTimetable[1][oldTempTimetableValues[0][i]] = oldTempTimetableValues[2][i];
								}
						}
						else if (tempTimetableViolations < bestInfeasibleViolations)
						{
							// tempTimetable keeps the change and becomes the current plan, and a
							// copy goes to bestInfeasible.
							auxVariables.copyTimetable(tempTimetable, bestInfeasible);

							bestInfeasibleViolations = tempTimetableViolations;
							degreeOfChange = 1;
							currentNeighbour = 0;
						}
						else
							for (int i = numberOfChangesInTempTimetable - 1; i >= 0; i--)
							{
								tempTimetable[0][oldTempTimetableValues[0][i]] = oldTempTimetableValues[1][i];
								tempTimetable[1][oldTempTimetableValues[0][i]] = oldTempTimetableValues[2][i];
							}

						if (System.currentTimeMillis() - currentTime > auxVariables.fireStatusChangedTime)
						{
							Status.currentRunBestViolationsTupel.setValue(bestInfeasibleViolations == Integer.MAX_VALUE ? "∞"
									: Integer.toString(bestInfeasibleViolations));
							Status.currentRunBestPenaltyTupel.setValue(bestFeasiblePenalty == Double.MAX_VALUE ? "∞"
									: String.format("%1$.2f", bestFeasiblePenalty));

							if (useOptimizedAsInitialTT)
								Status.currentRunOnOptimizedTuple.setValue(r
										- Config.numberOfRunsTuple.getValue());
							else
								Status.currentRunTuple.setValue(r);
							Status.currentRunDegreeOfChangeTuple.setValue(degreeOfChange);

							if (bestFoundViolationsZero)
								Status.globalBestViolationsTupel.setValue(Integer.toString(0));
							else if (bestInfeasibleViolations < globalBestTimetableViolations)
								Status.globalBestViolationsTupel.setValue(Integer.toString(bestInfeasibleViolations));

							if (bestFeasiblePenalty < globalBestTimetablePenalty)
								Status.globalBestPenaltyTupel.setValue(bestFeasiblePenalty == Double.MAX_VALUE ? "∞"
										: String.format("%1$.2f", bestFeasiblePenalty));

							fireStatusChanged(this);
							currentTime = System.currentTimeMillis();

							// In this strategy, cancel is polled only inside the periodic refresh;
							// breaking out here makes the check after the loop end the run.
							if (Status.castedCancelTuple.isCancel())
							{
								userAbort = true;
								Status.castedFinishTuple.setMessage("aborted");
								this.fireStatusChanged(this);
								break;
							}
						}
						currentNeighbour++;
					}

					if (userAbort || stopWholeAlgorithm)
						stop = true;
					else if (degreeOfChange < maxDegreeOfChange)
					{
						degreeOfChange++;
						currentNeighbour = 1;
					}
					else
					{
						stop = true;
					}
				}
			}

			// After each run, a feasible result that is cheaper than the global best wins. Failing
			// that, fewer violations win, and the global penalty then takes this run's
			// bestFeasiblePenalty.
			if (bestFeasiblePenalty < globalBestTimetablePenalty)
			{
				auxVariables.copyTimetable(bestFeasible, globalBestTimetable);
				globalBestTimetablePenalty = bestFeasiblePenalty;
				globalBestTimetableViolations = 0;

				Status.globalBestViolationsTupel
						.setValue(globalBestTimetableViolations == Integer.MAX_VALUE ? "∞" : Integer
								.toString(globalBestTimetableViolations));
				Status.globalBestPenaltyTupel
						.setValue(globalBestTimetablePenalty == Double.MAX_VALUE ? "∞" : String.format("%1$.2f",
								globalBestTimetablePenalty));
				fireStatusChanged(this);
			}
			else if (bestInfeasibleViolations < globalBestTimetableViolations)
			{
				auxVariables.copyTimetable(bestInfeasible, globalBestTimetable);
				globalBestTimetablePenalty = bestFeasiblePenalty;
				globalBestTimetableViolations = bestInfeasibleViolations;
				Status.globalBestViolationsTupel
						.setValue(globalBestTimetableViolations == Integer.MAX_VALUE ? "∞" : Integer
								.toString(globalBestTimetableViolations));
				Status.globalBestPenaltyTupel
						.setValue(globalBestTimetablePenalty == Double.MAX_VALUE ? "∞" : String.format("%1$.2f",
								globalBestTimetablePenalty));
				fireStatusChanged(this);
			}

			// Cancel is checked once more after each run, so no further runs start.
			if (Status.castedCancelTuple.isCancel())
			{
				userAbort = true;
				Status.castedFinishTuple
						.setMessage(Messages.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageAborted"));
				fireStatusChanged(this);
				break;
			}
			else if (stopWholeAlgorithm)
			{
				Status.castedFinishTuple
						.setMessage(Messages
								.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageTerminated"));
				fireStatusChanged(this);
				break;
			}
		}

		// Set to true once the runs end, whatever the reason; initialiseStatusTuplesbeforeStart
		// clears it for the next start.
		Status.castedCancelTuple.setCancel(true);
		fireStatusChanged(this);

		// Saves only when the global best improves on the start plan: a feasible best needs a
		// lower penalty, an infeasible one fewer violations. A start with 3 violations and a best
		// with 1 is saved. A feasible start at 10.50 with a best still at 10.50 is not.
		if (globalBestTimetableViolations == 0 && globalBestTimetablePenalty < initializedTimetablePenalty
				|| globalBestTimetableViolations != 0 && globalBestTimetableViolations < initializedTimetableViolations)
		{
			IDatabase db = AlgorithmComponent.getDatabaseInstance();
			// All appointments are written inside one transaction. If createTimetable returns
			// null, no appointments are written, but the transaction is still ended.
			db.beginTransaction();
			ITimetable newTimetable =
					db.createTimetable(project,
							Messages.getString("TimetableOptimisationAlgorithm.ttName"));
			if (newTimetable != null)
				for (int i = 0; i < globalBestTimetable[0].length; i++)
					db.createAppointment(newTimetable, auxVariables.numActivities.getT(i),
							auxVariables.numRooms.getT(globalBestTimetable[1][i]),
							auxVariables.numTimeslots.getT(globalBestTimetable[0][i]));

			db.endTransaction();
		}

		// Every exit from performAlgorithm throws AlgorithmHasStoppedException carrying the exit
		// code instead of returning, in both the two early exits and the two here.
		if (userAbort)
		{
			Status.castedFinishTuple.setFinished(IAlgorithm.AlgorithmExitCode.ABORTED_BY_USER_WITH_RESULT);
			Status.castedFinishTuple
					.setMessage(Messages.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageAborted"));
			this.fireStatusChanged(this);

			throw new AlgorithmHasStoppedException(IAlgorithm.AlgorithmExitCode.ABORTED_BY_USER_WITH_RESULT);
		}
		else
		{
			Status.castedFinishTuple.setFinished(IAlgorithm.AlgorithmExitCode.TERMINATED_WITH_RESULT);
			Status.castedFinishTuple
					.setMessage(Messages.getString("TimetableOptimisationAlgorithm.castedFinishTupleMessageTerminated"));
			this.fireStatusChanged(this);

			throw new AlgorithmHasStoppedException(IAlgorithm.AlgorithmExitCode.TERMINATED_WITH_RESULT);
		}
	}

}
