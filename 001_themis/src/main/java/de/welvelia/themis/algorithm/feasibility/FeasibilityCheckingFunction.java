/*
 * Checks a semester timetable against the hard constraints C1 to C14 in two ways that share one
 * scheme. checkValidity works on an int array holding a timeslot index and a room index per
 * activity, counts violations, and returns as soon as the count passes an upper bound.
 * checkFeasibilityWithInformations reads the appointments of an ITimetable instead and does not
 * stop early; it records a localized message for every violation per activity, counts each
 * constraint separately, and reports completeness (C1) apart from validity. Both walk the
 * project's activities once, in the order the activity collection yields them. Both fill boolean
 * grids (teacher, block, CSC and room against timeslot) as they go, so a clash is counted at the
 * second and every later activity that finds a cell already set.
 */
package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.interfaces.feasibility.IFeasibilityCheckingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation.Constraint;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.result.FeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.FeasibilityConstraintViolation;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Prüfe-funktion für die Zuordnungen in einem Semesterstundenplan.
 */
public class FeasibilityCheckingFunction implements IFeasibilityCheckingFunction {

	/**
	 * Besides serialization, this constant is returned by getUID as the function's identifier, so
	 * changing it changes that identifier too.
	 */
	private static final long serialVersionUID = -904591115811400273L;

	/**
	 * Konstante für ungeplante Aktivität.
	 */
	public static final int NO_TIMESLOT = -1;

	/**
	 * Konstante für ungeplanten Raum.
	 */
	public static final int NO_ROOM = -2;


	/**
	 * Führt mögl. schnell eine Gültigkeitsprüfung des Stundenplans durch.
	 * Wird abgebrochen sobald die Anzahl der Fehler den oberen Grenzwert überschritten hat.
	 *
	 * @param project		Das Projekt, das der Stundenplan gehört.
	 * @param timetable		Der Stundenplan.
	 * @param upperBound	Der obere Grenzwert.
	 *
	 * @return Anzahl der Fehler.
	 */
	public static final int checkValidity(IProject project, int[][] timetable, NumberationStorage numberationStorage, final int upperBound) {

		// Vorbedingungen prüfen
		if (project == null)
			throw new IllegalArgumentException("ZP: Project == null");
		// Only null arguments and a negative bound are rejected. The array's shape is not checked:
		// rows 0 and 1 must be at least as long as the activity numbering, or the indexing below
		// throws.
		if (timetable == null)
			throw new IllegalArgumentException("ZP: timetable == null");
		if (numberationStorage == null)
			throw new IllegalArgumentException("ZP: numberationStorage == null");
		// An upperBound of 0 is allowed and makes the method return 1 at the first violation,
		// which turns it into a yes/no test. With upperBound 3 and five violations present it
		// returns 4, so a result above upperBound only means "more than upperBound", not the exact
		// count.
		if (upperBound < 0)
			throw new IllegalArgumentException("ZP: upperBound < 0");

		// ##########################################################################

		int numberOfConstraintViolations = 0;

		// The sizes of these project collections size the grids below. Their numberings must match
		// the indices already stored in timetable.
		Collection<? extends IActivity>   activities         = project.getCourseActivities();
		Collection<? extends ITeacher>    teachers           = project.getTeachers();
		Collection<? extends ITimeslot>   timeslots          = project.getTimeslots();
		Collection<? extends IBlock>  blocks               = project.getBlocks();
		Collection<? extends ICSC>    cscs                 = project.getCSC();
		Collection<? extends IRoom>       rooms              = project.getRooms();

		final int noOfTeachers   = teachers.size();
		final int noOfTimeslots  = timeslots.size();
		final int noOfBlocks = blocks.size();
		final int noOfCscs   = cscs.size();
		final int noOfRooms      = rooms.size();

		// Numberierung erstellen
		Numberation<IActivity>  numbersActivity = numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, activities);
		// The numberings are obtained from numberationStorage, keyed by interface class, rather
		// than built here. The indices in timetable must therefore come from the same storage.
		// getIDAsInt maps an object to its index and getT maps an index back to the object.
		Numberation<ITeacher>   numbersTeachers  = numberationStorage.getNumberationAndCreateIfNotExists(ITeacher.class, teachers);
		Numberation<ITimeslot> numbersTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, timeslots);
		Numberation<IBlock> numbersBlocks = numberationStorage.getNumberationAndCreateIfNotExists(IBlock.class, blocks);
		Numberation<ICSC>  numbersCscs  = numberationStorage.getNumberationAndCreateIfNotExists(ICSC.class, cscs);
		Numberation<IRoom>      numbersRooms = numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, rooms);

		// Occupancy grids: the first activity that uses a teacher, block, CSC or room in a
		// timeslot sets the cell, and any later activity that finds it set is a clash. They are
		// new and all false on each call, so results do not depend on earlier calls.
		boolean[][] teacherTimeslotAllocation 	= new boolean[noOfTeachers][noOfTimeslots];
		boolean[][] timeslotBlockAllocation  = new boolean[noOfTimeslots][noOfBlocks];
		// The CSC grids are split by block nature: cscMan records mandatory blocks and cscOpt
		// records optional ones. This lets a mixed use of one CSC in one timeslot be caught
		// whichever kind comes first.
		boolean[][] cscOptTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		boolean[][] cscManTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		boolean[][] roomTimeslotAllocation      	= new boolean[noOfRooms][noOfTimeslots];

		//Zähler für C10 (je Wochentag)
		int[][] dailyTeacherActivities = new int[7][noOfTeachers];

		// These are declared once outside the loop and overwritten for each activity; -1 and null
		// only mark "not yet set".
		int idActivity = -1;
		int idTimeslot = -1;
		int idRoom = -1;
		int idTeacher = -1;
		int idBlock = -1;
		int idCsc = -1;

		boolean hasRoom = false;
		ITimeslot timeslot = null;
		IRoom room = null;
		ICourse course = null;
		int day = -1;

		// ##########################################################################
		// Zulässigkeit der Zeitslots und Räume, etc. validieren
		// Wir prüfen, welche Nebenbedingungen durch die Zuordnung verletzt werden

		// Für jede Lehrveranstaltung
		for(IActivity activity: activities) {

			// Row 0 holds the activity's timeslot index and row 1 its room index. For example,
			// timetable[0][5] == 3 with timetable[1][5] == NO_ROOM means activity 5 sits in
			// timeslot 3 without a room.
			idActivity = numbersActivity.getIDAsInt(activity);
			idTimeslot = timetable[0][idActivity];
			idRoom = timetable[1][idActivity];

			// Ungeplante Aktivitäten werden übersprungen
			if (idTimeslot == NO_TIMESLOT)
				continue;

			// Unscheduled activities add nothing here, not even a completeness violation. An
			// activity with a timeslot but NO_ROOM still gets all timeslot, teacher, follow-up and
			// block checks; only the room checks at the end are skipped.
			hasRoom = (idRoom != NO_ROOM);

			// Ohne geplanten Raum gibt es kein Raumobjekt
			if (!hasRoom)
				room = null;
			else
				room = numbersRooms.getT(idRoom);

			// day is later used as day-1 to pick a row of the seven-row daily counter, so timeslot
			// days must lie in 1..7.
			timeslot = numbersTimeslots.getT(idTimeslot);
			day = timeslot.getDay();
			course = activity.getCourse();

			//C11 - fest vorgesehener Zeitslot
			ITimeslot lockedTimeslot = activity.getTimeslotLocked();
			// Timeslots are compared with equals. An activity without a locked timeslot (null) can
			// never violate C11.
			if (lockedTimeslot != null && !lockedTimeslot.equals(timeslot))
				if (++numberOfConstraintViolations > upperBound)
					return numberOfConstraintViolations;

			//C12 - verbotener Zeitslot für Lehrveranstaltung
			Set<? extends ITimeslot> forbiddenTimeslots = activity.getTimeslotsForbidden();
			// The isEmpty test only shortcuts the lookup; the outcome is the same as a plain
			// contains check.
			if (!forbiddenTimeslots.isEmpty())
				if (forbiddenTimeslots.contains(timeslot))
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;

			// Each teacher of the activity is checked on its own, so an activity whose two
			// teachers are both already busy in the slot adds two C2 violations.
			for(ITeacher teacher: activity.getTeachers()) {
				
				idTeacher = numbersTeachers.getIDAsInt(teacher);

				//C7 - verbotener Zeitslot für Lehrenden
				if (teacher.getTimeslotsForbidden().contains(timeslot))
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;

				//C2 - Lehrer darf nicht in zwei Lehrveranstaltungen gleichzeitig zugeordnet sein
				if (teacherTimeslotAllocation[idTeacher][idTimeslot]) {
					// C2 is counted only for the second and later activity of a teacher in a slot,
					// because the first one only sets the cell. Three activities of one teacher in
					// the same slot give two violations.
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;
				}
				else
					teacherTimeslotAllocation[idTeacher][idTimeslot] = true;

				//C10 - max-activities-per-day
				//zähle die Zuordnungen je Tag
				int maxActivitiesPerDay = teacher.getMaxActivitiesPerDay();
				// C10 applies only to teachers with a positive limit; 0 or below means no limit,
				// and the daily counter is left untouched. Every assignment beyond the limit
				// counts: with limit 2 and four activities on one day, the third and the fourth
				// each add one violation.
				if(maxActivitiesPerDay > 0) {
					//max-activities-per-day ist gesetzt
					dailyTeacherActivities[day-1][idTeacher]++;
					if(dailyTeacherActivities[day-1][idTeacher] > maxActivitiesPerDay)
						if(++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;
				}
			}

			//C9 - Lehrveranstaltung muss direkt auf ihre Vorgängerveranstaltung folgen
			IActivity followsToActivity = activity.getFollowsTo();
			// C9 reads the predecessor's timeslot index from the same array. If the predecessor is
			// unscheduled, the rule is not checked at all.
			if (followsToActivity != null) {
				int idFollowsToActivity = numbersActivity.getIDAsInt(followsToActivity);
				int idFollowsToTimeslot = timetable[0][idFollowsToActivity];
				// Nur prüfen, wenn die Vorgängerveranstaltung geplant ist
				if (idFollowsToTimeslot != NO_TIMESLOT) {
					// The activity must sit on the same day, exactly one hour after its
					// predecessor. A predecessor at Tuesday hour 3 requires Tuesday hour 4;
					// Tuesday hour 5 or Wednesday hour 4 each add one violation.
					ITimeslot followsToTimeslot = numbersTimeslots.getT(idFollowsToTimeslot);

					// Der Zeitslot muss am selben Tag direkt auf den der Vorgängerveranstaltung folgen
					if (timeslot.getHour() != followsToTimeslot.getHour() + 1 || day != followsToTimeslot.getDay())
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;
				}
			}

			// The blocks come from the activity's course, so all activities of one course share
			// the same blocks.
			for(IBlock block: course.getBlocks()) {

				idBlock = numbersBlocks.getIDAsInt(block);

				//C3 - Blockkonflikt - im Zeitslot kam Blockveranstaltung schon vor
				if (timeslotBlockAllocation[idTimeslot][idBlock])
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;
				// The block cell is set whether or not the test above failed, so a block used by n
				// activities in one slot yields n-1 violations.
				timeslotBlockAllocation[idTimeslot][idBlock] = true;

				// The CSC is reached through the block's CSC preferences, and its index picks the
				// row in the mandatory and optional grids. Only the later kind sees the earlier
				// one: the order optional, mandatory, optional in one CSC and slot adds one
				// violation at the mandatory block and one at the second optional block.
				idCsc = numbersCscs.getIDAsInt(block.getCSCPreferences().getCSC());

				// Wenn es ein Pflichtblock ist
				if (block.getNature() == IBlock.PF){
					//C3 - In diesem Zeitslot kam schon ein Wahlblock vor
					if (cscOptTimeslotAllocation[idCsc][idTimeslot])
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;

					//Pflichtblock in diesem Zeitslot vermerken
					cscManTimeslotAllocation[idCsc][idTimeslot] = true;
				}
				// Wenn Wahlblock
				else {
					//C3 - In diesem Zeitslot kam schon ein Pflichtblock vor
					if (cscManTimeslotAllocation[idCsc][idTimeslot] )
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;

					//Wahlblock in diesem Zeitslot vermerken
					cscOptTimeslotAllocation[idCsc][idTimeslot] = true;
				}
			}

			// The room checks (C13, C14, C4, C5, C6 and C8) need a room object, so they are
			// skipped when the activity has no room.
			if (hasRoom) {
				//C13 - fest vorgesehener Raum
				IRoom lockedRoom = activity.getRoomLocked();
				// Rooms are compared with equals; a null locked room means no lock and no
				// violation.
				if (lockedRoom != null && !lockedRoom.equals(room))
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;

				//C14 - verbotener Raum für Lehrveranstaltung
				Set<? extends IRoom> forbiddenRooms = activity.getRoomsForbidden();
				if (!forbiddenRooms.isEmpty()) {
					if (forbiddenRooms.contains(room))
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;
				}

				//C4 - Raum darf nicht in zwei Lehrveranstaltungen gleichzeitig zugeordnet sein
				if (roomTimeslotAllocation[idRoom][idTimeslot]) {
					// Same scheme as C2, per room and timeslot: the first activity sets the cell,
					// and every later one counts.
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;
				}
				else
					roomTimeslotAllocation[idRoom][idTimeslot] = true;

				//C5 - Raum zu klein
				if (course instanceof ITutorial) {
					// Tutorials are measured by their maximum size and every other course by its
					// size. Capacity 30 against size 35 adds one violation; equal values do not.
					ITutorial tutorial = (ITutorial) course;

					if (room.getCapacity() < tutorial.getMaxSize())
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;
				}
				else {
					if (room.getCapacity() < course.getSize())
						if (++numberOfConstraintViolations > upperBound)
							return numberOfConstraintViolations;
				}

				//C6 - fehlende Ressourcen
				if (!room.getResources().containsAll(activity.getResourcesNeeded()))
					if (++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;

				//C6 - hat der Raum verbotene Ressourcen?
				boolean c6ok = true;
				// Missing needed resources and present forbidden resources count separately under
				// C6. containsAll above means an empty set of needed resources always passes. The
				// forbidden resources collapse into one violation through c6ok, so a room with
				// three forbidden resources still adds only one.
				for(IResource resource: activity.getResourcesForbidden()) {
					// The loop does not stop at the first hit; the flag only records whether any
					// forbidden resource was found.
					if(room.getResources().contains(resource))
						c6ok = false;
				}
				//hat der Raum mindestens eine verbotene Ressource?
				if(!c6ok)
					if(++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;

				
				//C8 - Raum nicht belegbar zu bestimmter Zeit
				if(!room.getTimeslotsAvailable().contains(timeslot))
					if(++numberOfConstraintViolations > upperBound)
						return numberOfConstraintViolations;
			}
		}

		// Reached only if the count never exceeded upperBound, so at this point the result is the
		// exact number of violations found.
		return numberOfConstraintViolations;
	}



	/**
	 *  @throws IllegalArgumentException Wenn eine falsche Datenstruktur übergeben wird.
	 */
	@Override
	public final IFeasibilityCheckingFunctionResult checkFeasibilityWithInformations(IProject project, ITimetable timetable){

		// Vorbedingungen prüfen
		if (project == null)
			throw new IllegalArgumentException("ZP: Project == null");
		// Unlike checkValidity, this method works on appointments rather than index arrays, has no
		// bound, and collects every violation with a message.
		if (timetable == null)
			throw new IllegalArgumentException("ZP: timetable == null");
		// isPreconditionFulfilled, as written in this class, accepts every project and timetable,
		// so this test rejects nothing.
		if (!isPreconditionFulfilled(project, timetable))
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");

		// ##########################################################################

		Map<IActivity, List<IFeasibilityConstraintViolation>> validityMap = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
		// validityMap gathers the C2 to C14 messages and completenessMap the C1 messages, each per
		// activity. An activity appears in a map only if its list is not empty, and it can appear
		// in both.
		Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMap = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
		// There is one counter per constraint, at index = constraint number minus one (C1 at 0, C2
		// at 1, up to C14 at 13). All three C3 cases share index 2, and both C6 cases share index
		// 5.
		int[] numberOfConstraintViolations = new int[14];

		Collection<? extends IActivity>  activities           = project.getCourseActivities();
		Collection<? extends ITeacher>    teachers           = project.getTeachers();
		Collection<? extends ITimeslot>   timeslots          = project.getTimeslots();
		Collection<? extends IBlock>  blocks               = project.getBlocks();
		Collection<? extends ICSC>    cscs                 = project.getCSC();
		Collection<? extends IRoom>       rooms              = project.getRooms();

		final int noOfTeachers   = teachers.size();
		final int noOfTimeslots  = timeslots.size();
		final int noOfBlocks = blocks.size();
		final int noOfCscs   = cscs.size();
		final int noOfRooms      = rooms.size();

		// Numberierung erstellen
		Numberation<ITeacher>  numbersTeachers  = new Numberation<ITeacher>(teachers);
		// The numberings are built fresh from the project's collections instead of coming from a
		// storage, because they only index the grids here. Activities need no numbering, since
		// appointments are looked up by the activity object.
		Numberation<ITimeslot> numbersTimeslots = new Numberation<ITimeslot>(timeslots);
		Numberation<IBlock> numbersBlocks = new Numberation<IBlock>(blocks);
		Numberation<ICSC>  numbersCscs  = new Numberation<ICSC>(cscs);
		Numberation<IRoom>      numbersRooms = new Numberation<IRoom>(rooms);

		// The same occupancy grids and per-day teacher counter as in checkValidity, with the same
		// rule: the first activity sets a cell and later ones count.
		boolean[][] teacherTimeslotAllocation 	= new boolean[noOfTeachers][noOfTimeslots];
		boolean[][] timeslotBlockAllocation  = new boolean[noOfTimeslots][noOfBlocks];
		boolean[][] cscOptTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		boolean[][] cscManTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		boolean[][] roomTimeslotAllocation      	= new boolean[noOfRooms][noOfTimeslots];

		//Zähler für C10 (je Wochentag)
		int[][] dailyTeacherActivities = new int[7][noOfTeachers];


		// ##########################################################################
		// Vollständigkeit der Zuordnungen Validieren
		// Wir prüfen, welche Nebenbedingungen verletzt sind, weil Zuordnungen fehlen

		int idTimeslot;
		// These are declared once outside the loop; the ones that may stay unset are reset at the
		// top of each pass, and the others are assigned before use.
		int idRoom;
		int idTeacher;
		int idBlock;
		int idCsc;
		ITimeslot timeslot;
		IRoom room;
		ICourse course;
		int day;

		// Für jede Lehrveranstaltung
		for(IActivity activity: activities) {
			// Eine Liste für die Probleme mit der Gültigkeit der Aktivität
			List<IFeasibilityConstraintViolation> validityList = new LinkedList<IFeasibilityConstraintViolation>();
			// Eine Liste für die Probleme mit der Vollständigkeit der Aktivität
			List<IFeasibilityConstraintViolation> completeList = new LinkedList<IFeasibilityConstraintViolation>();

			// A null appointment is the only case in which an activity counts as unscheduled here.
			IAppointment appointment = timetable.getAppointment(activity);

			// Resetting here keeps the previous activity's timeslot, room and day out of this one
			// on the paths where no appointment or no room is found.
			timeslot = null;
			room = null;
			idTimeslot = -1;
			idRoom = -1;
			day = -1;

			// No appointment: one C1 entry (message C1a) is added, counter 0 is raised, and all
			// further checks for this activity are skipped below.
			if(appointment == null) {
				completeList.add(
						new FeasibilityConstraintViolation(
								Constraint.C1,
								Messages.getString("FeasibilityCheckingFunction.C1a")));				
				// Zählung erhöhen
				++numberOfConstraintViolations[0];
			}
			else{
				timeslot = appointment.getTimeslot();
				room = appointment.getRoom();

				// An appointment must always carry a timeslot. A missing one aborts the whole
				// check with an exception instead of being reported as a violation.
				if (timeslot == null) {
					throw new IllegalArgumentException("ZP-Programmiererfehler: Timeslot == null");
				}
				idTimeslot = numbersTimeslots.getIDAsInt(timeslot);
				day = timeslot.getDay();

				// An appointment without a room is incomplete (C1b). It still goes through every
				// timeslot, teacher, follow-up and block check; only the room checks are skipped.
				if (room == null) {
					completeList.add(
							new FeasibilityConstraintViolation(
									Constraint.C1,
									Messages.getString("FeasibilityCheckingFunction.C1b")));					
					// Zählung erhöhen
					++numberOfConstraintViolations[0];
				}
				else {					
					idRoom = numbersRooms.getIDAsInt(room);
				}
			}

			// Für die Aktivität wurden Probleme bezüglich der Vollständigkeit gefunden
			if (!completeList.isEmpty()) {
				// Probleme der Aktivität zuordnen
				completenessMap.put(activity, completeList);

				// Ohne Termin kann die Aktivität nicht weiter geprüft werden
				if (appointment == null) {
					// Only the no-appointment case ends here; the no-room case falls through to
					// the validity checks.
					continue;   // Nächste Aktivität
				}
			}

			if (timeslot == null) {
				throw new RuntimeException("ZP-Programmiererfehler: Timeslot == null");
			}

			// ##########################################################################
			// Zulässigkeit der Zeitslots und Räume, etc. validieren
			// Wir prüfen, welche Nebenbedingungen durch die Zuordnung verletzt werden

			course = activity.getCourse();

			// Wenn fest vorgesehener Zeitslot gegeben,
			//C11 - fest vorgesehener Zeitslot
			ITimeslot lockedTimeslot = activity.getTimeslotLocked();
			// The C11 message names both the actual and the locked timeslot. Each is formatted by
			// the pattern for its day, with the hour as argument.
			if (lockedTimeslot != null && !lockedTimeslot.equals(timeslot)) {
				validityList.add(
						new FeasibilityConstraintViolation(
								Constraint.C11,
								new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C11a"))
								.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
								.append(Messages.getString("FeasibilityCheckingFunction.C11b"))
								.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+lockedTimeslot.getDay()), lockedTimeslot.getHour()))
								.append("\"")
						.toString()));
				// Zählung erhöhen
				++numberOfConstraintViolations[10];
			}

			//C12 - verbotener Zeitslot für Lehrveranstaltung
			Set<? extends ITimeslot> forbiddenTimeslots = activity.getTimeslotsForbidden();
			// As in checkValidity, the isEmpty test only shortcuts the lookup.
			if (!forbiddenTimeslots.isEmpty()) {
				if (forbiddenTimeslots.contains(timeslot)) {
					validityList.add(
							new FeasibilityConstraintViolation(
								Constraint.C12, 
								new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C12a"))
								.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
								.append(Messages.getString("FeasibilityCheckingFunction.C12b"))
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[11];
				}
			}

			// Each teacher is checked separately, so a single activity can add several C7, C2 and
			// C10 messages.
			for(ITeacher teacher: activity.getTeachers()) {
				
				idTeacher = numbersTeachers.getIDAsInt(teacher);

				//C7 - verbotener Zeitslot für Lehrenden
				// Wenn Lehrer in dieser Aktivität keine Zeit hat,
				if (teacher.getTimeslotsForbidden().contains(timeslot)) {
					validityList.add(
							new FeasibilityConstraintViolation(
								Constraint.C7, 
								new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C7a"))
								.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
								.append(Messages.getString("FeasibilityCheckingFunction.C7b"))
								.append(teacher)
								.append("\"")
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[6];
				}

				//C2 - Lehrer ist in diesem Zeitslot schon einer Lehrveranstaltung zugeordnet
				if (teacherTimeslotAllocation[idTeacher][idTimeslot]) {
					// The first activity of a teacher in a slot sets the cell; every later one
					// adds a C2 message naming the teacher and the slot.
					validityList.add(
							new FeasibilityConstraintViolation(
								Constraint.C2,
								new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C2a"))
								.append(teacher)
								.append(Messages.getString("FeasibilityCheckingFunction.C2b"))
								.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
								.append("\"")
					.toString()));

					// Zählung erhöhen
					++numberOfConstraintViolations[1];
				}
				else {
					teacherTimeslotAllocation[idTeacher][idTimeslot] = true;
				}

				//C10 - max-activities-per-day
				//zähle die Zuordnungen je Tag
				int maxActivitiesPerDay = teacher.getMaxActivitiesPerDay();
				// Same daily-limit rule as in checkValidity; each assignment beyond the limit adds
				// its own message naming the day and the teacher.
				if(maxActivitiesPerDay > 0){
					//max-activities-per-day ist gesetzt
					dailyTeacherActivities[day-1][idTeacher]++;
					if(dailyTeacherActivities[day-1][idTeacher] > maxActivitiesPerDay) {
						validityList.add(
								new FeasibilityConstraintViolation(
											Constraint.C10,
											new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C10a"))
											.append(Messages.getString("GeneralLocalisation.day"+day))
											.append(Messages.getString("FeasibilityCheckingFunction.C10b"))
											.append(teacher)
											.append(Messages.getString("FeasibilityCheckingFunction.C10c"))
								.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[9];
					}
				}
			}

			// Behandlung C9
			IActivity followsToActivity = activity.getFollowsTo();
			// Here the predecessor counts as scheduled when it has an appointment whose timeslot
			// is not null; otherwise C9 is not checked. The rule is the same day, one hour later.
			if (followsToActivity != null) {
				IAppointment followsToAppointment = timetable.getAppointment(followsToActivity);
				// Nur prüfen, wenn die Vorgängerveranstaltung geplant ist
				if (followsToAppointment != null) {
					ITimeslot followsToTimeslot = followsToAppointment.getTimeslot();  // Timeslot, in dem die Vorgängerveranstaltung abgehalten wird

					// Der Zeitslot muss am selben Tag direkt auf den der Vorgängerveranstaltung folgen
					if (followsToTimeslot != null && (timeslot.getHour() != followsToTimeslot.getHour() + 1 || day != followsToTimeslot.getDay())) {
						// Builds a readable name for the predecessor: module name, then the course
						// kind (lecture, or exercise or tutorial with its number), then the
						// predecessor activity's number.
						ICourse followsToCourse = followsToActivity.getCourse();
						String followsToCourseName = null;
						if (followsToCourse instanceof ILecture) {
							followsToCourseName = Messages.getString("FeasibilityCheckingFunction.lecture");
						}
						else
							if (followsToCourse instanceof IExercise) {
								followsToCourseName = new StringBuilder(
												Messages.getString("FeasibilityCheckingFunction.exercise"))
												.append(" ")
												.append(((IExercise)followsToCourse).getNumber())
												.toString();
							}
							else
								if (followsToCourse instanceof ITutorial) {
									followsToCourseName = new StringBuilder(
													Messages.getString("FeasibilityCheckingFunction.tutorial"))
													.append(" ")
													.append(((ITutorial)followsToCourse).getNumber())
													.toString();
								}
						StringBuilder b = new StringBuilder(followsToCourse.getModule().getName())
								.append(" ")
								.append(followsToCourseName)
								.append(" ")
								.append(Messages.getString("FeasibilityCheckingFunction.event"))
								.append(" ")
								.append(followsToActivity.getNumber());
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C9, 
										new StringBuilder(
												Messages.getString("FeasibilityCheckingFunction.C9")
												)
												.append(b.toString())
												.append("\"")
										.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[8];
					}
				}
			}

			// These block checks mirror checkValidity, including the order-dependent mandatory and
			// optional conflict. Each of the three C3 cases has its own message text, but all of
			// them count at index 2.
			for(IBlock block: course.getBlocks()) {

				idBlock = numbersBlocks.getIDAsInt(block);
				ICSC csc = block.getCSCPreferences().getCSC();

				//C3 - Blockkonflikt - im Zeitslot kam Blockveranstaltung schon vor
				if (timeslotBlockAllocation[idTimeslot][idBlock]) {
					// The message identifies the block through the mandatoryBlock or optionalBlock
					// pattern, filled with the block number, the CSC name and the module.
					validityList.add(
								new FeasibilityConstraintViolation(
									Constraint.C3,
									new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C3a"))
									.append(String.format(Messages.getString("GeneralLocalisation." + (block.getNature() == IBlock.PF ? "mandatoryBlock" : "optionalBlock") + "Identification"), block.getNumber(), block.getCSCPreferences().getCSC().getName(), block.getModule()))
									.append(Messages.getString("FeasibilityCheckingFunction.C3b"))
			 						.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
			 						.append("\"")
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[2];
				}
				// Set whether or not the test failed, so n activities of one block in a slot give
				// n-1 messages.
				timeslotBlockAllocation[idTimeslot][idBlock] = true;

				idCsc = numbersCscs.getIDAsInt(csc);

				// Wenn es ein Pflichtblock ist
				if (block.getNature() == IBlock.PF) {
					//C3 - in diesem Zeitslot kam schon ein Wahlblock vor
					if (cscOptTimeslotAllocation[idCsc][idTimeslot]) {
						// A mandatory block meets an optional block already recorded for this CSC
						// and slot; the reverse order is caught in the else branch.
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C3,
										new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C3c"))
										.append(String.format(Messages.getString("GeneralLocalisation." + (block.getNature() == IBlock.PF ? "mandatoryBlock" : "optionalBlock") + "Identification"), block.getNumber(), block.getCSCPreferences().getCSC().getName(), block.getModule()))
										.append(Messages.getString("FeasibilityCheckingFunction.C3d"))
										.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
										.append("\"")
						.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[2];
					}

					//Pflichtblock in diesem Zeitslot vermerken
					cscManTimeslotAllocation[idCsc][idTimeslot] = true;
				}
				// Wahlblock
				else {
					//C3 - in diesem Zeitslot kam schon ein Pflichtblock vor
					if (cscManTimeslotAllocation[idCsc][idTimeslot] ) {
						// An optional block meets a mandatory block already recorded for this CSC
						// and slot.
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C3,
										new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C3e"))
										.append(String.format(Messages.getString("GeneralLocalisation." + (block.getNature() == IBlock.PF ? "mandatoryBlock" : "optionalBlock") + "Identification"), block.getNumber(), block.getCSCPreferences().getCSC().getName(), block.getModule()))
										.append(Messages.getString("FeasibilityCheckingFunction.C3f"))
										.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
										.append("\"")
						.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[2];
					}

					//Wahlblock in diesem Zeitslot vermerken
					cscOptTimeslotAllocation[idCsc][idTimeslot] = true;
				}
			}


			//Raumbezogene Prüfungen nur mit geplantem Raum
			if(room != null) {

				// Behandlung Constraint C13
				// Wenn fester Raum gegeben, dann soll dieser genutzt werden
				IRoom lockedRoom = activity.getRoomLocked();
				// Rooms are compared with equals; without a lock, C13 is not checked.
				if (lockedRoom != null) {
					if (!lockedRoom.equals(room)) {
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C13,
										new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C13a"))
										.append(room)
										.append(Messages.getString("FeasibilityCheckingFunction.C13b"))
										.append(lockedRoom)
										.append("\"")
						.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[12];
					}
				}


				//C14 - verbotener Raum für Lehrveranstaltung
				Set<? extends IRoom> forbiddenRooms = activity.getRoomsForbidden();
				// Only rooms listed in the activity's forbidden set count; an empty set skips the
				// lookup.
				if (!forbiddenRooms.isEmpty())
					if (forbiddenRooms.contains(room)) {
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C14,
										new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C14a"))
										.append(room)
										.append(Messages.getString("FeasibilityCheckingFunction.C14b"))
						.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[13];
				}

				//C4 - Raum darf nicht in zwei Lehrveranstaltungen gleichzeitig zugeordnet sein
				if (roomTimeslotAllocation[idRoom][idTimeslot]) {
					// Same scheme as C2, per room and timeslot; the message names the room and the
					// slot.
					validityList.add(
							new FeasibilityConstraintViolation(
									Constraint.C4,
									new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C4a"))
									.append(room)
									.append(Messages.getString("FeasibilityCheckingFunction.C4b"))
									.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
									.append("\"")
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[3];
				}
				else {
					roomTimeslotAllocation[idRoom][idTimeslot] = true;
				}

				// Behandlung C5
				int capacity = room.getCapacity();
				// size is the tutorial's maximum size or the course's size. The message shows the
				// size and the capacity, for example 35 against 30, and equal values pass.
				int size = -1;
				if (course instanceof ITutorial) {
					ITutorial tutorial = (ITutorial) course;
					size = tutorial.getMaxSize();
					if (capacity < size) {
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C5,
										new StringBuilder(
												Messages.getString("FeasibilityCheckingFunction.C5a"))
												.append(room)
												.append(Messages.getString("FeasibilityCheckingFunction.C5b"))
												.append(": \"")
												.append(size)
												.append(" \u2270 ")
												.append(capacity)
												.append("\"")
								.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[4];
					}
				}
				else {
					size = course.getSize();
					if (capacity < size) {
						validityList.add(
								new FeasibilityConstraintViolation(
										Constraint.C5,
										new StringBuilder(
												Messages.getString("FeasibilityCheckingFunction.C5a"))
												.append(room)
												.append(Messages.getString("FeasibilityCheckingFunction.C5b"))
												.append(": \"")
												.append(size)
												.append(" \u2270 ")
												.append(capacity)
												.append("\"")
								.toString()));
						// Zählung erhöhen
						++numberOfConstraintViolations[4];
					}
				}

				// ##########################################################################
				// Ressourcen validieren

				//C6 - fehlende Ressourcen
				if (!room.getResources().containsAll(activity.getResourcesNeeded())) {
					// containsAll means every needed resource must be present in the room; an
					// empty set of needed resources never fails.
					validityList.add(
							new FeasibilityConstraintViolation(
									Constraint.C6, 
									new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C6a"))
									.append(room)
									.append(Messages.getString("FeasibilityCheckingFunction.C6b"))
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[5];
				}
				
				//C6 - hat der Raum verbotene Ressourcen?
				boolean c6ok = true;
				// At most one message is added for forbidden resources, however many are present,
				// and it shares counter index 5 with the missing-resources case.
				for(IResource resource: activity.getResourcesForbidden()) {
					if(room.getResources().contains(resource))
						c6ok = false;
				}
				//hat der Raum mindestens eine verbotene Ressource?
				if(!c6ok) {
					validityList.add(
							new FeasibilityConstraintViolation(
									Constraint.C6,
									new StringBuilder(
											Messages.getString("FeasibilityCheckingFunction.C6c"))
											.append(room)
											.append(Messages.getString("FeasibilityCheckingFunction.C6d"))
							.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[5];
				}


				//C8 - Raum nicht belegbar zu bestimmter Zeit
				if(!room.getTimeslotsAvailable().contains(timeslot)) {
					// The slot must be in the room's set of available timeslots; otherwise one C8
					// message names the room and the slot.
					validityList.add(
							new FeasibilityConstraintViolation(
									Constraint.C8, 
									new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C8a"))
									.append(room)
									.append(Messages.getString("FeasibilityCheckingFunction.C8b"))
									.append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay"+timeslot.getDay()), timeslot.getHour()))
									.append("\"")
					.toString()));
					// Zählung erhöhen
					++numberOfConstraintViolations[7];
				}
			}


			// ##########################################################################
			// Fehler der aktuellen Aktivität zuordnen
			if (!validityList.isEmpty())
				validityMap.put(activity, validityList);
		}

		// Prüfe, ob das Objekt ein gültiger Stundenplan ist
		// Index 0 zählt die Vollständigkeit (C1) und wird hier nicht gewertet
		boolean valid = true;
		// valid ignores index 0, so a timetable with unscheduled activities or missing rooms but
		// no other violation still counts as valid. Completeness is passed on separately as
		// counter 0 == 0.
		for(int i = 1; i < numberOfConstraintViolations.length; ++i)
			if (numberOfConstraintViolations[i] > 0) {
				valid = false;
				// One positive counter is enough to decide, so the scan stops there.
				break;
			}


		// Füge Informationen zu verletzten Bedingungen dem Funktionsergebnis hinzu
		return new FeasibilityCheckingFunctionResult(
				numberOfConstraintViolations,
				validityMap,
				completenessMap,
				valid,
				numberOfConstraintViolations[0] == 0);
	}


	@Override
	public final String getLongDescription() {
		// The text comes from the Messages bundle, so it follows that bundle's localisation.
		return Messages.getString("FeasibilityCheckingFunction.longDescription");
	}

	@Override
	public final String getName() {
		// The name also comes from the Messages bundle.
		return Messages.getString("FeasibilityCheckingFunction.name");
	}

	@Override
	public final long getUID() {
		// Returns serialVersionUID, tying the function's identifier to the serialization constant.
		return serialVersionUID;
	}

	@Override
	public final boolean isPreconditionFulfilled(IProject project, ITimetable timetable) {
		// Accepts every input, so the precondition test in checkFeasibilityWithInformations always
		// lets the check go ahead.
		return true;
	}
}
