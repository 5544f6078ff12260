/*
 * Answers what-if questions for manually moving one activity in a timetable: for each timeslot, or
 * for each room in checkForRoomSwitch, it reports which placements break hard constraints and what
 * penalty the valid ones carry. The timeslot path copies the timetable into MyTimetable twice, as
 * MyAppointment objects and as an activity-indexed int array, and publishes it through the statics
 * together with project and numberations. performSwitches then tries every timeslot. It uses the
 * fast array-based checkValidity and evaluate to pick the cheapest valid room, then the detailed
 * checkFeasibilityWithInformations and evaluateAndCreatePenaltyTree on the object form for three
 * room variants.
 */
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
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionBestValidRoomResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableTimeslotEditingFunctionResult.IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.numbering.NumberationStorage;
import de.welvelia.themis.algorithm.struct.MultiParentMutableTreeNode;
import de.welvelia.themis.algorithm.struct.result.EvaluationFunctionResult;
import de.welvelia.themis.algorithm.struct.result.FeasibilityCheckingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.FeasibilityConstraintViolation;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult.ManualTimetableTimeslotEditingFunctionBestValidRoomResult;
import de.welvelia.themis.algorithm.struct.result.ManualTimetableTimeslotEditingFunctionResult.ManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to evaluate the planning.
 * 
 * Evaluation function for ManualTimetableEditing.
 */
public class ManualTimetableEditingFunction implements IManualTimetableEditingFunction {

	/**
	 * getUID returns this same number.
	 */
	private static final long serialVersionUID = -8383551591268045909L;

	/**
	 * These statics hold per-call state, so concurrent calls on any instance overwrite each other.
	 * Static state shared by every call; it must be set before evaluateAndCreatePenaltyTree runs,
	 * and concurrent evaluations would overwrite each other.
	 */
	private static MyTimetable myTimetable; 		// timetable containing the temporarily created appointment

	/**
	 * Shared index tables for timeslots, rooms and activities. The columns of arrayTimetable and
	 * the room and timeslot ids used by checkValidity, evaluate and performSwitches all go through
	 * them, so they are rebuilt together with myTimetable on each timeslot-switch call and must
	 * not be replaced separately.
	 */
	private static Numberations numberations;

	/**
	 * Assigned by each public check method right after its null checks. Every private helper reads
	 * its teachers, timeslots, blocks, CSCs, rooms, modules and days from here, so a helper run
	 * before that assignment works on whatever project the previous call left behind.
	 */
	private static IProject project;				// the project

    /**
     * Runs the full constraint check over all course activities for three variants of the edited
     * activity's room at once: the room held in myAppointment, no room, and bestRoom. Other
     * activities contribute the same findings to all three variants, except C4 collisions with the
     * edited activity's rooms. The edited activity is recognized by equality with
     * myAppointment.activity, but its timeslot and room are read from myTimetable's entry, so
     * myAppointment should be that same entry, as performSwitches ensures.
     */
    private static FeasibilityResults checkFeasibilityWithInformations(
            MyAppointment myAppointment, IRoom bestRoom) {
        
        /* Die Maps ordnen den Lehrveranstaltungen ihre Listen der
         * Constraintverletzungen zu. Lehrveranstaltungen, die keine
         * Verletzung besitzen, erhalten keinen Eintrag in der Map. */
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        // Counter slot n-1 holds the count for constraint Cn, so C1 is index 0, C4 index 3 and C14
        // index 13; the array size of 14 would have to grow together with the loop bound below if
        // a constraint were added.
        int[] numberOfConstraintViolationsWithRoom = new int[14];
        // The without-room variant: the edited activity gets the timeslot, teacher, sequence and
        // block checks but no room checks, and it takes part in C4 only through collisions that
        // exist among the other activities anyway.
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithoutRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithoutRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        int[] numberOfConstraintViolationsWithoutRoom = new int[14];
        // The best-room variant: the edited activity is checked as if bestRoom were its room; with
        // bestRoom null it is treated as roomless and receives a C1 completeness entry instead.
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithBestRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithBestRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        int[] numberOfConstraintViolationsWithBestRoom = new int[14]; 
        
		// Iteration order matters: C2, C3, C4 and C10 clashes are reported on whichever activity
		// comes later in this collection, because the first activity of a clash only marks the
		// allocation tables.
		Collection<? extends IActivity> activities = project.getCourseActivities();
		Collection<? extends ITeacher> teachers = project.getTeachers();
		Collection<? extends ITimeslot> timeslots = project.getTimeslots();
		Collection<? extends IBlock> blocks = project.getBlocks();
		// Block and CSC counts size the C3 tables; every block of a course and every CSC behind a
		// block must be part of these collections, or the id lookups below cannot index them.
		Collection<? extends ICSC> cscs = project.getCSC();
		Collection<? extends IRoom> rooms = project.getRooms();

		int noOfTeachers = teachers.size();
		int noOfTimeslots = timeslots.size();
		int noOfBlocks = blocks.size();
		int noOfCscs = cscs.size();
		int noOfRooms = rooms.size();
		// ITimeslot.getDay is used as 1 to 7; the C10 table is indexed with day - 1, so each
		// timeslot's day must lie in that range.
		int noOfDays = 7;

		// Numerationen erstellen:
		Numberation<ITeacher> numbersTeachers = new Numberation<ITeacher>(teachers);
		// These numberations are built fresh for this call and only index the local allocation
		// tables, so they are independent of the shared numberations used by the array form.
		Numberation<ITimeslot> numbersTimeslots = new Numberation<ITimeslot>(timeslots);
		Numberation<IBlock> numbersBlocks = new Numberation<IBlock>(blocks);
		Numberation<ICSC> numbersCscs = new Numberation<ICSC>(cscs);
		Numberation<IRoom> numbersRooms = new Numberation<IRoom>(rooms);

		// C2
		boolean[][] teacherTimeslotAllocation = new boolean[noOfTeachers][noOfTimeslots];
		// C3(a)
		boolean[][] timeslotBlockAllocation = new boolean[noOfTimeslots][noOfBlocks];
		// C3(b)
		boolean[][] cscOptTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		// C3(b)
		boolean[][] cscManTimeslotAllocation = new boolean[noOfCscs][noOfTimeslots];
		// C4
		boolean[][] roomTimeslotAllocation = new boolean[noOfRooms][noOfTimeslots];
		// C10
		int[][] dailyTeacherActivities = new int[noOfDays][noOfTeachers];
        
        // gibt an, ob die bearbeitete Aktivität in der Schleife bereits durchlaufen wurde
        boolean activityPassed = false;

        // Alle Veranstaltungen auf Constraintverletzungen pruefen:
        for (IActivity activity : activities) {
            // Erstelle noetige Listen der Constraintverletzungen
            List<IFeasibilityConstraintViolation> tmp;
            // Bereits fuer diese Veranstaltung vorgemerkte Verletzungen uebernehmen
            tmp = validityMapWithRoom.get(activity);
            // A list may already exist here: when an earlier activity sat in the edited activity's
            // original room at the tested timeslot, that C4 entry was pre-registered under the
            // edited activity and is taken over now, so later findings are appended to it.
            List<IFeasibilityConstraintViolation> validityListWithRoom = (tmp != null) ? tmp : new LinkedList<IFeasibilityConstraintViolation>();
            // Completeness lists always start empty, because nothing is ever pre-registered for
            // completeness.
            List<IFeasibilityConstraintViolation> completeListWithRoom = new LinkedList<IFeasibilityConstraintViolation>(); // vollstaendig
            List<IFeasibilityConstraintViolation> validityListWithoutRoom = new LinkedList<IFeasibilityConstraintViolation>();
            List<IFeasibilityConstraintViolation> completeListWithoutRoom = new LinkedList<IFeasibilityConstraintViolation>();
            List<IFeasibilityConstraintViolation> validityListWithBestRoom = new LinkedList<IFeasibilityConstraintViolation>();
            List<IFeasibilityConstraintViolation> completeListWithBestRoom = new LinkedList<IFeasibilityConstraintViolation>();
            
            // Das aktuelle Appointment und zur Untersuchung noetige Variablen:
            IAppointment appointment = myTimetable.getAppointment(activity);
            ITimeslot timeslot = null;
            IRoom room = null;
            // IDs holen...
            int idTimeslot = -1;
            int idRoom = -1;
            // -1 marks an absent bestRoom; the id is compared with each other activity's room id
            // in the C4 branch, where it only matches a real room when bestRoom is set.
            int idBestRoom = (bestRoom != null) ? numbersRooms.getIDAsInt(bestRoom) : -1; 
            // idOriginalRoom and idOriginalTimeslot come from myAppointment, which performSwitches
            // has set to the original room and the candidate timeslot, so the original timeslot
            // here is the timeslot under test.
            int idOriginalRoom = (myAppointment.room != null) ? numbersRooms.getIDAsInt(myAppointment.room) : -1;
            int idOriginalTimeslot = (myAppointment.timeslot != null) ? numbersTimeslots.getIDAsInt(myAppointment.timeslot) : -1;
            // Stays -1 only for activities without an appointment, and those leave the loop before
            // C9 or C10 read the day.
            int day = -1;
            
            // C1:
            if (appointment == null)
            {
                // C1(a)
                String noTimeslotRoomPair = Messages.getString("FeasibilityCheckingFunction.C1a");
                // An activity with no appointment is incomplete in all three variants, the edited
                // one included, and is skipped by every later check because they all need a
                // timeslot.
                completeListWithRoom.add(new FeasibilityConstraintViolation(
                        IFeasibilityConstraintViolation.Constraint.C1, noTimeslotRoomPair));
                completeListWithoutRoom.add(new FeasibilityConstraintViolation(
                        IFeasibilityConstraintViolation.Constraint.C1, noTimeslotRoomPair));
                completeListWithBestRoom.add(new FeasibilityConstraintViolation(
                        IFeasibilityConstraintViolation.Constraint.C1, noTimeslotRoomPair));
                numberOfConstraintViolationsWithRoom[0]++;
                numberOfConstraintViolationsWithoutRoom[0]++;
                numberOfConstraintViolationsWithBestRoom[0]++;
            }
            else
            {
                // The appointment's own getters are used, so for the edited activity these are the
                // candidate timeslot and the original room written by performSwitches.
                timeslot = appointment.getTimeslot();
                room = appointment.getRoom();
    
				// A timeslot is required from here on, since every table below is indexed by the
				// timeslot id.
				if (timeslot == null) // Kann nicht sein! Werde exception werfen!
					throw new IllegalArgumentException("ZP: Es ex. ein Appointment ohne Zeitfenster");
                idTimeslot = numbersTimeslots.getIDAsInt(timeslot);
                day = timeslot.getDay();
                
                // C1(b)
                String noRoom = Messages.getString("FeasibilityCheckingFunction.C1b");
                // For a roomless activity other than the edited one, C1 counts in every variant.
                // For the edited activity this block only fills the original-room and no-room
                // variants; its best-room entry is decided by bestRoom just below.
                if (room == null)
                {
                    completeListWithRoom.add(new FeasibilityConstraintViolation(
                            IFeasibilityConstraintViolation.Constraint.C1, noRoom));
                    completeListWithoutRoom.add(new FeasibilityConstraintViolation(
                            IFeasibilityConstraintViolation.Constraint.C1, noRoom));
                    numberOfConstraintViolationsWithRoom[0]++;
                    numberOfConstraintViolationsWithoutRoom[0]++;
                    if (!activity.equals(myAppointment.activity)) {
                        completeListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C1, noRoom));
                        numberOfConstraintViolationsWithBestRoom[0]++;
                    }
                }
                else
                    idRoom = numbersRooms.getIDAsInt(room);
                    
				// Ohne besten Raum bleibt die bearbeitete Veranstaltung im Plan mit bestem Raum ohne Raum
				if ((activity.equals(myAppointment.activity)) && (bestRoom == null)) {
					// Example: the edited activity has original room R and bestRoom is null; the
					// original-room and no-room variants get no C1 for it, while the best-room
					// variant gets one C1 entry, its counter 0 rises and that variant is reported
					// incomplete. If R is null as well, this is still the only best-room C1 entry.
					completeListWithBestRoom.add(new FeasibilityConstraintViolation(
						IFeasibilityConstraintViolation.Constraint.C1, noRoom)); 
					numberOfConstraintViolationsWithBestRoom[0]++;	
				}
            }
			// Completeness lists are stored before the early continue, so activities without
			// appointment still appear in the completeness maps; empty lists are never stored.
			if (!completeListWithRoom.isEmpty())
				completenessMapWithRoom.put(activity, completeListWithRoom);
			if (!completeListWithoutRoom.isEmpty())
				completenessMapWithoutRoom.put(activity, completeListWithoutRoom);
			if (!completeListWithBestRoom.isEmpty())
				completenessMapWithBestRoom.put(activity, completeListWithBestRoom);
            
            // Wurde noch kein Zeitpunkt und Raum belegt, so braucht diese Veranstaltung im Folgenden nicht ueberprueft werden!
            if (appointment == null)
                continue;
			else if (timeslot == null) // Kann nicht sein! Werde exception werfen!
				throw new RuntimeException("ZP-Programmiererfehler: Timeslot == null");
			else {
                // C11:
			    ICourse course = activity.getCourse();
				// C11 and the checks that follow up to the block checks do not depend on the room,
				// so each finding goes to all three variants alike. An activity without a locked
				// timeslot is never reported here.
				ITimeslot lockedTimeslot = activity.getTimeslotLocked();
				if (lockedTimeslot != null) {
					if (!lockedTimeslot.equals(timeslot)) {
                        // The message joins localized fragments; the timeslot text comes from a
                        // per-day format string, chosen by the day number and filled with the
                        // hour.
                        String messageC11 = Messages.getString("FeasibilityCheckingFunction.C11a") +
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    timeslot.getDay()), timeslot.getHour()) + 
                            Messages.getString("FeasibilityCheckingFunction.C11b") + 
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    lockedTimeslot.getDay()), lockedTimeslot.getHour()) +
                            "\"";
						validityListWithRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C11, messageC11));
						validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C11, messageC11));
				       	validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C11, messageC11));
						numberOfConstraintViolationsWithRoom[10]++;
						numberOfConstraintViolationsWithoutRoom[10]++;	
						numberOfConstraintViolationsWithBestRoom[10]++;				
					}
				}
                
                // C12:
                Set<? extends ITimeslot> forbiddenTimeslots = activity.getTimeslotsForbidden();
                // C12: an activity whose forbidden set is empty skips the lookup entirely.
                if (!forbiddenTimeslots.isEmpty()) {
                    if (forbiddenTimeslots.contains(timeslot)) {
                        String messageC12 = Messages.getString("FeasibilityCheckingFunction.C12a") +
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    timeslot.getDay()), timeslot.getHour()) + 
                            Messages.getString("FeasibilityCheckingFunction.C12b");
                        
                        validityListWithRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C12, messageC12));
			       		validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C12, messageC12));
			       		validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C12, messageC12));
			       		
                        numberOfConstraintViolationsWithRoom[11]++;
                        numberOfConstraintViolationsWithoutRoom[11]++;
			       		numberOfConstraintViolationsWithBestRoom[11]++;
                    }
                }
                
                // Teacher:
                Set<? extends ITeacher> teacherCollection = activity.getTeachers();
                // Each teacher of the activity is checked separately, so an activity with two
                // teachers can add two C2, C7 or C10 entries for the same placement.
                for (ITeacher teacher : teacherCollection) {
                    int idTeacher = numbersTeachers.getIDAsInt(teacher);
                    // C7:
                    if (teacher.getTimeslotsForbidden().contains(timeslot)) {
                        String messageC7 = Messages.getString("FeasibilityCheckingFunction.C7a") +
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    timeslot.getDay()), timeslot.getHour()) + 
                            Messages.getString("FeasibilityCheckingFunction.C7b") +
                            teacher + "\"";
                        
                        validityListWithRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C7, messageC7));
                        validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C7, messageC7));
                        validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C7, messageC7));
                        
                        numberOfConstraintViolationsWithRoom[6]++;
                        numberOfConstraintViolationsWithoutRoom[6]++;
                        numberOfConstraintViolationsWithBestRoom[6]++;
                    }
                    
                    // C2:
                    if (teacherTimeslotAllocation[idTeacher][idTimeslot]) {
                        // Reached when an earlier activity in the loop already marked this teacher
                        // in this timeslot. Example: teacher T holds activities A and B, both in
                        // timeslot 5; A marks cell [T][5] in the else branch, B finds it set and
                        // records the C2 entry.
                        String messageC2 = Messages.getString("FeasibilityCheckingFunction.C2a") +
                            teacher + Messages.getString("FeasibilityCheckingFunction.C2b") +
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    timeslot.getDay()), timeslot.getHour()) +
                            "\"";
                        
                        validityListWithRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C2, messageC2));
                        validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C2, messageC2));
                        validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C2, messageC2));
                        
                        numberOfConstraintViolationsWithRoom[1]++;
                        numberOfConstraintViolationsWithoutRoom[1]++;
                        numberOfConstraintViolationsWithBestRoom[1]++;
                    } else {
                        teacherTimeslotAllocation[idTeacher][idTimeslot] = true;
                    }

					// C10
					int maxActivitiesPerDay = teacher.getMaxActivitiesPerDay();
					// C10 applies only to teachers with a positive daily maximum; zero or less
					// means no limit. Example: with a maximum of 2, the third activity of that
					// teacher on the same day makes the count 3, and it and every further one add
					// a C10 entry.
					if (maxActivitiesPerDay > 0) {
						dailyTeacherActivities[day - 1][idTeacher]++;
						if (dailyTeacherActivities[day - 1][idTeacher] > maxActivitiesPerDay) {
                            String messageC10 = Messages.getString("FeasibilityCheckingFunction.C10a") +
                                Messages.getString("GeneralLocalisation.day" + day) +
                                Messages.getString("FeasibilityCheckingFunction.C10b") +
                                teacher + Messages.getString("FeasibilityCheckingFunction.C10c");
                            
							validityListWithRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C10, messageC10));
					       	validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C10, messageC10));
					       	validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C10, messageC10));
					       	
                            numberOfConstraintViolationsWithRoom[9]++;
                            numberOfConstraintViolationsWithoutRoom[9]++;
					       	numberOfConstraintViolationsWithBestRoom[9]++;
						}
					}
                }
                
                // C9:
                IActivity followsToActivity = activity.getFollowsTo();
                // C9: the activity must sit exactly one hour after its predecessor on the same
                // day; the check is skipped while the predecessor has no appointment or no
                // timeslot. Example: predecessor on day 2 at hour 3 requires day 2 hour 4, so day
                // 2 hour 5 or day 3 hour 4 is reported.
                if (followsToActivity != null) {
                    IAppointment followsToAppointment = myTimetable.getAppointment(followsToActivity);
                    if (followsToAppointment != null) {
                        ITimeslot followsToTimeslot = followsToAppointment.getTimeslot();
                        if (followsToTimeslot != null) {
                            if (((timeslot.getHour()) != (followsToTimeslot.getHour() + 1)) ||
                                 (day != followsToTimeslot.getDay())) {
                               ICourse followsToCourse = followsToActivity.getCourse();
                               String followsToCourseName = null;
                               // Lectures get a plain label, exercises and tutorials their label
                               // followed by their number, so the message can name the predecessor
                               // exactly.
                               if (followsToCourse instanceof ILecture)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.lecture");
                               else if (followsToCourse instanceof IExercise)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.exercise") +
                                       ((IExercise)followsToCourse).getNumber();
                               else if (followsToCourse instanceof ITutorial)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.tutorial") +
                                       ((ITutorial)followsToCourse).getNumber();
                               
                               // The predecessor is named by module name, course label, the
                               // localized word for event and its activity number, separated by
                               // spaces.
                               StringBuilder b = new StringBuilder(followsToCourse.getModule().getName());
                               b.append(" ").append(
                                    followsToCourseName).append(" ").append(
                                    Messages.getString("FeasibilityCheckingFunction.event")).append(" ").append(
                                    followsToActivity.getNumber());
                               String messageC9 = Messages.getString("FeasibilityCheckingFunction.C9") + 
                                   b.toString() + "\"";
                               
                               validityListWithRoom.add(new FeasibilityConstraintViolation(
                                       IFeasibilityConstraintViolation.Constraint.C9, messageC9));
                               validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                       IFeasibilityConstraintViolation.Constraint.C9, messageC9));
                               validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                       IFeasibilityConstraintViolation.Constraint.C9, messageC9));
                               
                               numberOfConstraintViolationsWithRoom[8]++;
                               numberOfConstraintViolationsWithoutRoom[8]++;
                               numberOfConstraintViolationsWithBestRoom[8]++;
                            }
                        }
                    }
                }
                
                // Blöcke:
                Collection<? extends IBlock> blocksCollection = course.getBlocks();
                // Block checks run over the blocks of the activity's course, once per block, so a
                // course belonging to several blocks can add several C3 entries for one placement.
                for (IBlock block : blocksCollection) {
                    int idBlock = numbersBlocks.getIDAsInt(block);
                    ICSC csc = block.getCSCPreferences().getCSC();
                    
                    // C3(a):
                    if (timeslotBlockAllocation[idTimeslot][idBlock]) {
                        // C3(a): two activities of the same block in one timeslot. The first one
                        // marks [timeslot][block] in the else branch, the later one lands here.
                        String messageC3a = Messages.getString("FeasibilityCheckingFunction.C3a") +
                            String.format(Messages.getString("GeneralLocalisation." + 
                                    (block.getNature() == IBlock.PF ?
                                    "mandatoryBlock" : "optionalBlock") + "Identification"),
                                    block.getNumber(), block.getCSCPreferences().getCSC().getName(), block.getModule()) +
                                    Messages.getString("FeasibilityCheckingFunction.C3b") +
                                    String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                            timeslot.getDay()), timeslot.getHour()) +
                                    "\"";
                        
                        validityListWithRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C3, messageC3a));
                        validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C3, messageC3a));
                        validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                IFeasibilityConstraintViolation.Constraint.C3, messageC3a));
                        
                        numberOfConstraintViolationsWithRoom[2]++;
                        numberOfConstraintViolationsWithoutRoom[2]++;
                        numberOfConstraintViolationsWithBestRoom[2]++;
                    }
                    else
                        timeslotBlockAllocation[idTimeslot][idBlock] = true;
                       
                    // C3(b) separates each CSC's mandatory (PF) blocks from its optional ones: a
                    // mandatory block may not share a timeslot with an optional block of the same
                    // CSC, and the other way round.
                    int idCsc = numbersCscs.getIDAsInt(csc);
                    
                    // C3(b)
                    if (block.getNature() == IBlock.PF) {
                        
                        // A mandatory block consults the optional table and then marks the
                        // mandatory one; two mandatory blocks of one CSC in the same timeslot are
                        // not reported by this part. Example: an optional block of CSC S in slot 4
                        // comes first, then a mandatory block of S in slot 4, which records the C3
                        // entry.
                        if (cscOptTimeslotAllocation[idCsc][idTimeslot]) {
                            String messageC3b1 = Messages.getString("FeasibilityCheckingFunction.C3c") +
                                String.format(Messages.getString("GeneralLocalisation." + 
                                        (block.getNature() == IBlock.PF ?
                                        "mandatoryBlock" : "optionalBlock") + "Identification"),
                                        block.getNumber(),
                                         block.getCSCPreferences().getCSC().getName(),
                                         block.getModule()) + Messages.getString("FeasibilityCheckingFunction.C3d") +
                                        String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                                timeslot.getDay()), timeslot.getHour()) +
                                        "\"";
                            
                            validityListWithRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b1));
                            validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b1));
                            validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b1));
                            numberOfConstraintViolationsWithRoom[2]++;
                            numberOfConstraintViolationsWithoutRoom[2]++;
                            numberOfConstraintViolationsWithBestRoom[2]++;
                        }
                        cscManTimeslotAllocation[idCsc][idTimeslot] = true;
                    }
                    else {
                        // The optional case mirrors the mandatory one: it consults the mandatory
                        // table and marks the optional one, so whichever of the two activities
                        // comes later in the loop carries the entry.
                        if (cscManTimeslotAllocation[idCsc][idTimeslot]) {
                            String messageC3b2 = Messages.getString("FeasibilityCheckingFunction.C3e") +
                            String.format(Messages.getString("GeneralLocalisation." + 
                                    (block.getNature() == IBlock.PF ?
                                    "mandatoryBlock" : "optionalBlock") + "Identification"),
                                    block.getNumber(),
                                     block.getCSCPreferences().getCSC().getName(),
                                     block.getModule()) + Messages.getString("FeasibilityCheckingFunction.C3f") +
                                     String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                            timeslot.getDay()), timeslot.getHour()) +
                                    "\"";
                            
                            validityListWithRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b2));
                            validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b2));
                           	validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C3, messageC3b2));
                           	
						    numberOfConstraintViolationsWithRoom[2]++;
                            numberOfConstraintViolationsWithoutRoom[2]++;	
							numberOfConstraintViolationsWithBestRoom[2]++;
                        }
                        cscOptTimeslotAllocation[idCsc][idTimeslot] = true;
                    }
                }
				/* ---------------------* Bis hierhin sind die C2-und alle C3-Teilconstraints untersuchbar *---------------------- */
                
                // Für alle Lehrveranstaltungen außer der bearbeiteten wird nun untersucht, ob der Raum
                // C4 verletzt
                if (!activity.equals(myAppointment.activity)) {
                    // Only activities other than the edited one feed roomTimeslotAllocation, so
                    // the edited activity never blocks a room for anyone; collisions with its
                    // rooms are handled by the idBestRoom and idOriginalRoom branches instead.
                    if (room != null) { // Kann nicht null sein, wenn es keine Verletzung der Kompeltenzbedingung C1 enthaelt!
                        // The room checks other than C4 do not depend on the edited activity, so
                        // this activity gets the same findings in all three variants.
                        checkRoomConstraintsWithoutCriterionC4(validityListWithRoom,
                                validityListWithoutRoom, validityListWithBestRoom,
                                numberOfConstraintViolationsWithRoom,
                                numberOfConstraintViolationsWithoutRoom,
                                numberOfConstraintViolationsWithBestRoom, activity,
                                timeslot, room, course);
                        // Eigentliche C4:
                        String messageC4 = Messages.getString("FeasibilityCheckingFunction.C4a") +
                            room + Messages.getString("FeasibilityCheckingFunction.C4b") +
                            String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + 
                                    timeslot.getDay()), timeslot.getHour()) +
                            "\"";

                        // Wurde der Raum bereits zum aktuellen Zeitpunkt aufgrund einer anderen Veranstaltung
                        // belegt?
						if (roomTimeslotAllocation[idRoom][idTimeslot]) {
                            // The room is already taken by an earlier non-edited activity at this
                            // timeslot: a plain collision that exists whatever the edited activity
                            // does, so all three variants record it on the later activity.
                            validityListWithRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C4, messageC4));
							validityListWithoutRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C4, messageC4));
							validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                   	IFeasibilityConstraintViolation.Constraint.C4, messageC4));

                            numberOfConstraintViolationsWithRoom[3]++;
                            numberOfConstraintViolationsWithoutRoom[3]++;
							numberOfConstraintViolationsWithBestRoom[3]++;
						}
                        // Belegt die Veranstaltung den besten Raum der bearbeiteten Veranstaltung zu deren Zeitpunkt?
                        // Dann ist C4 nur im Plan mit bestem Raum verletzt.
                        else if ((idRoom == idBestRoom) && (idTimeslot == idOriginalTimeslot)) {
                            // This activity occupies bestRoom at the timeslot under test, so
                            // moving the edited activity into bestRoom would collide; only the
                            // best-room variant records it, and it is attached to this activity
                            // rather than to the edited one.
                            validityListWithBestRoom.add(new FeasibilityConstraintViolation(
                                    IFeasibilityConstraintViolation.Constraint.C4, messageC4));
                            numberOfConstraintViolationsWithBestRoom[3]++;
                        }
                        else if ((idRoom == idOriginalRoom) && (idTimeslot == idOriginalTimeslot)) {
                            // Wurde die bearbeitete Veranstaltung bereits durchlaufen, zur aktuellen Liste hinzufuegen,
                            // ansonsten die Verletzung fuer die bearbeitete Veranstaltung vormerken
                            if (activityPassed) {
                                validityListWithRoom.add(new FeasibilityConstraintViolation(
                                        IFeasibilityConstraintViolation.Constraint.C4, messageC4));
                            }
                            else {
								// Otherwise a fresh list with the C4 entry is stored under the
								// edited activity, and its later iteration takes that list over.
								// Example: activity B comes before the edited activity E and sits
								// in E's original room at the tested slot; B stores the entry
								// here, and E carries the C4 in the original-room variant.
								List<IFeasibilityConstraintViolation> list = new LinkedList<IFeasibilityConstraintViolation>();
								list.add(new FeasibilityConstraintViolation(
										IFeasibilityConstraintViolation.Constraint.C4, messageC4));
								validityMapWithRoom.put(myAppointment.activity,  list);
                            }
                            // Counted only in the original-room variant: without a room the edited
                            // activity collides with nobody, and with bestRoom it sits elsewhere.
                            numberOfConstraintViolationsWithRoom[3]++;
                        }
                        // Marked after the checks, so the first occupant of a room and timeslot is
                        // never reported and any later occupant is.
                        roomTimeslotAllocation[idRoom][idTimeslot] = true;
                    }
                }
                else {
					// Fall der Lehrveranstaltung, die upgeplant werden soll.
					if (room != null) { // Kann nicht null sein, wenn es keine Verletzung der Kompeltenzbedingung C1 enthaelt!
						// For the edited activity the room checks run once per variant that has a
						// room: its own room fills the original-room list, bestRoom the best-room
						// list, and the without-room variant gets none. Passing a null list
						// together with a null counter array makes the helper skip that variant.
						checkRoomConstraintsWithoutCriterionC4(validityListWithRoom, null, null,
								numberOfConstraintViolationsWithRoom, null, null, activity,
								timeslot, room, course);	
					}
					// Dann fuer bestroom
					if (bestRoom != null) {
						// Reassigning the local only changes what the helper receives; the
						// appointment itself keeps its original room.
						room = bestRoom; // simuliere Anwendung des besten Raums
						checkRoomConstraintsWithoutCriterionC4(null, null, validityListWithBestRoom,
								null, null, numberOfConstraintViolationsWithBestRoom, 
								activity, timeslot, room, course);
					}
					// Nachfolgende Veranstaltungen wissen damit, dass die bearbeitete Veranstaltung
					// bereits durchlaufen wurde
                    activityPassed = true;
                }
            
                // Ergebnis fuer die akutelle Veranstaltung speichern!
                if (!validityListWithRoom.isEmpty())
                    validityMapWithRoom.put(activity, validityListWithRoom);
                // Validity lists are stored only when non-empty, keeping the rule that a map entry
                // means at least one violation.
                if (!validityListWithoutRoom.isEmpty())
                    validityMapWithoutRoom.put(activity, validityListWithoutRoom);
                if (!validityListWithBestRoom.isEmpty())
                    validityMapWithBestRoom.put(activity, validityListWithBestRoom);
            }
        }

        // Example: a variant whose counters are 2 at index 0 and 0 everywhere else comes out valid
        // but incomplete.
        boolean validWithRoom = true;
        boolean validWithoutRoom = true;
        boolean validWithBestRoom = true;
        
        // Index 0 zaehlt die Vollstaendigkeitsverletzungen (C1), die uebrigen die Gueltigkeitsverletzungen
        for (int i = 1; i < 14; i++) {
        	if (numberOfConstraintViolationsWithRoom[i] > 0) {
        		validWithRoom = false;
            }
        	if (numberOfConstraintViolationsWithoutRoom[i] > 0) {
        		validWithoutRoom = false;
            }
        	if (numberOfConstraintViolationsWithBestRoom[i] > 0) {
        		validWithBestRoom = false;
            }
        }
        
		// Argument order follows the FeasibilityResults constructor: best room, original room, no
		// room. Each result gets its counter array, its validity and completeness maps, the
		// validity flag and a completeness flag that holds when counter 0 is zero.
		return new FeasibilityResults(
				new FeasibilityCheckingFunctionResult(
		                numberOfConstraintViolationsWithBestRoom, validityMapWithBestRoom,
		                completenessMapWithBestRoom, validWithBestRoom,
		        numberOfConstraintViolationsWithBestRoom[0] == 0),
		        
				new FeasibilityCheckingFunctionResult(
		                numberOfConstraintViolationsWithRoom, validityMapWithRoom,
		                completenessMapWithRoom, validWithRoom,
		        numberOfConstraintViolationsWithRoom[0] == 0),
				new FeasibilityCheckingFunctionResult(
		                numberOfConstraintViolationsWithoutRoom,
		                validityMapWithoutRoom, completenessMapWithoutRoom,
		                validWithoutRoom,
		        numberOfConstraintViolationsWithoutRoom[0] == 0));
    }    
    
	/*
	* testet ohne criterion 4
	*/
	private static void checkRoomConstraintsWithoutCriterionC4(List<IFeasibilityConstraintViolation> validityListWithRoom, List<IFeasibilityConstraintViolation> validityListWithoutRoom, List<IFeasibilityConstraintViolation> validityListWithBestRoom, int[] numberOfConstraintViolationsWithRoom, int[] numberOfConstraintViolationsWithoutRoom, int[] numberOfConstraintViolationsWithBestRoom, IActivity activity, ITimeslot ts, IRoom r, ICourse course){
		//criterion 13
		IRoom roomLocked = activity.getRoomLocked();
		// Shared room checks C13, C14, C5, C6 and C8 for one activity in room r at timeslot ts; C4
		// stays with the caller because it needs the cross-activity occupancy table. Each variant
		// is served only when its list is non-null, and its counter array must then be non-null
		// too. Every finding goes to every supplied variant. C13 here: with a locked room, any
		// other room is a violation; without a lock nothing is checked.
		if(roomLocked!=null){
			if(!roomLocked.equals(r)){
				String messageC13 = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C13a")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C13b")).append(roomLocked).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					
				if(validityListWithRoom!=null){
					validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C13, messageC13) );
					numberOfConstraintViolationsWithRoom[12]++;
				}
				if(validityListWithoutRoom!=null){
					validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C13, messageC13) );
					numberOfConstraintViolationsWithoutRoom[12]++;
				}
				if(validityListWithBestRoom!=null){
					validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C13, messageC13) );
					numberOfConstraintViolationsWithBestRoom[12]++;
				}
			}
		}
		//criterion 14
		Set<? extends IRoom> roomsForbidden = activity.getRoomsForbidden();
		// C14: reported when r is among the activity's forbidden rooms; an empty set skips the
		// lookup.
		if(!(roomsForbidden.isEmpty())){
			if(roomsForbidden.contains(r)){
				String messageC14 = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C14a")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C14b")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
				if(validityListWithRoom!=null){
					validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C14, messageC14) );
					numberOfConstraintViolationsWithRoom[13]++;
				}
				if(validityListWithoutRoom!=null){
					validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C14, messageC14) );
					numberOfConstraintViolationsWithoutRoom[13]++;
				}
				if(validityListWithBestRoom!=null){
					validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C14, messageC14) );
					numberOfConstraintViolationsWithBestRoom[13]++;
				}
			}
		}
			
		//criterion 5
		int roomCapacity = r.getCapacity();
		// C5 compares the capacity with the maximum size for tutorials and with the course size
		// for every other course. Example: capacity 30 and size 35 give 30 < 35, a violation;
		// capacity 35 passes, because equal sizes are allowed.
		int course_size = -1;
		if(course instanceof ITutorial){
			ITutorial courseT = (ITutorial) course;
			course_size = courseT.getMaxSize();
			// The message shows the size and the capacity separated by a relation sign, and is
			// built before the comparison decides whether it is used.
			String messageC5 = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C5a")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C5b")).append(": \"").append(course_size).append(" \u2270 ").append(roomCapacity).append("\"").toString();
			if(roomCapacity<course_size){
				if(validityListWithRoom!=null){
					validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithRoom[4]++;
				}
				if(validityListWithoutRoom!=null){
					validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithoutRoom[4]++;
				}
				if(validityListWithBestRoom!=null){
					validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithBestRoom[4]++;
				}
			}
		} else {
			course_size = course.getSize();
			String messageC5 = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C5a")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C5b")).append(": \"").append(course_size).append(" \u2270 ").append(roomCapacity).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if(roomCapacity<course_size){
				if(validityListWithRoom!=null){
					validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithRoom[4]++;
				}
				if(validityListWithoutRoom!=null){
					validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithoutRoom[4]++;
				}
				if(validityListWithBestRoom!=null){
					validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C5, messageC5) );
					numberOfConstraintViolationsWithBestRoom[4]++;
				}
			}
		}
			
		//criterion 6
			
		if(!(r.getResources().containsAll(activity.getResourcesNeeded()))){
			// C6, first half: every needed resource must be among the room's resources; an
			// activity that needs nothing passes, since containsAll on an empty collection is
			// true.
			String messageC6a = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C5c")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C5d")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if(validityListWithRoom!=null){
				validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6, messageC6a) );
				numberOfConstraintViolationsWithRoom[5]++;
			}
			if(validityListWithoutRoom!=null){
				validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6, messageC6a) );
				numberOfConstraintViolationsWithoutRoom[5]++;
			}
			if(validityListWithBestRoom!=null){
				validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6, messageC6a) );
				numberOfConstraintViolationsWithBestRoom[5]++;
			}
		}
			
		// C6, second half: the room must hold none of the activity's forbidden resources. The loop
		// only ever clears the flag, so several forbidden resources in one room still produce a
		// single entry.
		boolean valid = true;
			
		for(IResource res : activity.getResourcesForbidden()){
			if(r.getResources().contains(res)){
				valid = false;
			}
		}
			
		if(!valid){
			String messageC6b = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C5e")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C5f")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if(validityListWithRoom!=null){
				validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6, messageC6b) );
				numberOfConstraintViolationsWithRoom[5]++;
			}
			if(validityListWithoutRoom!=null){
				validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6, messageC6b) );
				numberOfConstraintViolationsWithoutRoom[5]++;
			}
			if(validityListWithBestRoom!=null){
				validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C6,messageC6b) );
				numberOfConstraintViolationsWithBestRoom[5]++;
			}
		}
			
		//criterion 8
		if(!(r.getTimeslotsAvailable().contains(ts))){
			// C8: reported when the room does not list ts among its available timeslots.
			String messageC8 = new StringBuilder(Messages.getString("FeasibilityCheckingFunction.C8a")).append(r).append(Messages.getString("FeasibilityCheckingFunction.C8b")).append(String.format(Messages.getString("GeneralLocalisation.timeslotsOnDay" + ts.getDay()), ts.getHour())).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if(validityListWithRoom!=null){
				validityListWithRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C8, messageC8) );
				numberOfConstraintViolationsWithRoom[7]++;
			}
			if(validityListWithoutRoom!=null){
				validityListWithoutRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C8, messageC8) );
				numberOfConstraintViolationsWithoutRoom[7]++;
			}
			if(validityListWithBestRoom!=null){
				validityListWithBestRoom.add( new FeasibilityConstraintViolation(IFeasibilityConstraintViolation.Constraint.C8, messageC8) );
				numberOfConstraintViolationsWithBestRoom[7]++;
			}
		}
		
	}
	
	
	
	
	
	/**
	 * Fail-fast validity check of the array form of myTimetable: it stops at the first broken hard
	 * constraint and reports only a flag, cheaper than checkFeasibilityWithInformations but
	 * without reasons. On success it returns the room-by-timeslot occupancy of every placed
	 * activity that has a room, which performSwitches uses to skip rooms already taken at the
	 * candidate timeslot. Unplaced activities are skipped and roomless ones only get the room-free
	 * checks.
	 */
	private static ValidityResult checkValidity(){
		Collection<? extends IActivity> activities = project.getCourseActivities();
		Collection<? extends ITeacher> teachers = project.getTeachers();
		Collection<? extends ITimeslot> timeslots = project.getTimeslots();
		Collection<? extends IBlock> blocks = project.getBlocks();
		Collection<? extends ICSC> cscs = project.getCSC();
		Collection<? extends IRoom> rooms = project.getRooms();
			
		int numTeachers = teachers.size();
		int numTimeslots = timeslots.size();
		int numBlocks = blocks.size();
		int numCSCs = cscs.size();
		int numRooms = rooms.size();
			
		//Numberations erstellen:
		Numberation<IActivity> numbActivity = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, activities);
		Numberation<ITeacher> numbTeacher = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ITeacher.class, teachers);
		Numberation<ITimeslot> numbTimeslot = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, timeslots);
		Numberation<IBlock> numbBlock = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IBlock.class,blocks);
		Numberation<ICSC> numbCSC = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ICSC.class, cscs);
		Numberation<IRoom> numbRoom = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, rooms);
			
		//Helpers erstellen:
		boolean[][] helpCriterium1 = new boolean[numTeachers][numTimeslots];
		boolean[][] helpCriterium2 = new boolean[numTimeslots][numBlocks];
		boolean[][] helpCriterium3_opt = new boolean[numCSCs][numTimeslots];
		boolean[][] helpCriterium3_man = new boolean[numCSCs][numTimeslots];
		boolean[][] helpCriterium4 = new boolean[numRooms][numTimeslots];
		int[][] helpCriterium10 = new int[7][numTeachers];
		
		for (IActivity activity: activities){
			int i = numbActivity.getIDAsInt(activity);
		
			// Row 0 holds the timeslot id and row 1 the room id of activity i.
			int j = myTimetable.arrayTimetable[0][i];
			int k = myTimetable.arrayTimetable[1][i];
		
			if(j==FeasibilityCheckingFunction.NO_TIMESLOT){
				continue;
			}
		
			boolean badroom = k == FeasibilityCheckingFunction.NO_ROOM;
			IRoom room = (!badroom)?numbRoom.getT(k):null;
		
			ITimeslot timeslot=numbTimeslot.getT(j);
			int timeslotDay = timeslot.getDay();
		
			ICourse course = activity.getCourse();
		
			//checking feasibility constraints
			//we need the course anyway...
			
			//criterion 13
			ITimeslot timeslotLocked = activity.getTimeslotLocked();
			if(timeslotLocked!=null){
				if(!(timeslotLocked.equals(timeslot))){
					// Every failure returns a table with one empty row and valid false; callers
					// must check valid before reading the table.
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				} 
			}
			//criterion 14
			Set<? extends ITimeslot> timeslotsForbidden = activity.getTimeslotsForbidden();
			if(!(timeslotsForbidden.isEmpty())){
				if(timeslotsForbidden.contains(timeslot)){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
			}
			//criterion 11
			for( ITeacher teacher : activity.getTeachers() ){
				
				// A teacher's first activity in a timeslot marks the cell; a second one in the
				// same timeslot fails the whole check.
				int teacherID = numbTeacher.getIDAsInt(teacher);
				
				//criterion 7
				if(teacher.getTimeslotsForbidden().contains(timeslot)){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
				
				//criterion 1
				if(!(helpCriterium1[teacherID][j])){
					helpCriterium1[teacherID][j]=true;
				} else return new ValidityResult(new boolean[][] {new boolean[0]},false);
				
				//criterion 10
				int maxActivity = teacher.getMaxActivitiesPerDay();
				// Only teachers with a positive daily maximum are counted. Example: with a maximum
				// of 3, the fourth activity of that teacher on one day fails.
				if(maxActivity>0){
					helpCriterium10[timeslotDay-1][teacherID] += 1;
					if(helpCriterium10[timeslotDay-1][teacherID] > maxActivity){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
			}
			//criterion 13/14
			IActivity followsToActivity = activity.getFollowsTo();
			// Only the predecessor's timeslot is looked at; an unplaced predecessor leaves the
			// rule untested. Example: predecessor at day 1 hour 2 requires this activity at day 1
			// hour 3.
			if(followsToActivity!=null){
				int i2 = numbActivity.getIDAsInt(followsToActivity);
				int j2 = myTimetable.arrayTimetable[0][i2];
				if(j2!=FeasibilityCheckingFunction.NO_TIMESLOT){
					ITimeslot timeslot2 = numbTimeslot.getT(j2);
					if(!(timeslot.getHour()== timeslot2.getHour()+1 &&  timeslotDay == timeslot2.getDay())){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
			}
		
			for(IBlock b:course.getBlocks()){
				// Two activities of the same block in one timeslot fail; the first one marks the
				// cell.
				int bID=numbBlock.getIDAsInt(b);
				
				//criterion 2
				if(!helpCriterium2[j][bID]){
					helpCriterium2[j][bID]=true;
				} else {
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
				//criterion 3
				int cscID = numbCSC.getIDAsInt(b.getCSCPreferences().getCSC());
				// A mandatory and an optional block of the same CSC in one timeslot fail, in the
				// same mirrored way as C3(b) in the detailed check.
				if(b.getNature() == IBlock.PF){
					if(!(helpCriterium3_opt[cscID][j])){
						helpCriterium3_man[cscID][j] = true;
					} else {
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				} else {
					if(!(helpCriterium3_man[cscID][j])){
						helpCriterium3_opt[cscID][j] = true;
					} else {
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
			}
			// A roomless activity ends here. The edited activity has its room set to no room by
			// performSwitches, so it never runs room checks and never occupies a cell of
			// helpCriterium4.
			if(badroom){
				continue;
			} else {
				
				//criterion 13
				IRoom roomLocked = activity.getRoomLocked();
				if(roomLocked!=null){
					if(!roomLocked.equals(room)){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
				//criterion 14
				Set<? extends IRoom> roomsForbidden = activity.getRoomsForbidden();
				if(!(roomsForbidden.isEmpty())){
					if(roomsForbidden.contains(room)){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
				
				//criterion 4
				if(!(helpCriterium4[k][j])){
					// A room already used at this timeslot fails; otherwise the cell is marked and
					// ends up in the returned table.
					helpCriterium4[k][j]=true;
				} else return new ValidityResult(new boolean[][] {new boolean[0]},false);
				
				/*  
				 * criterion 5 & 6
				*/                          
				 if(course instanceof ITutorial){
					// Capacity must reach the tutorial's maximum size, or the course size for
					// other courses; equal values pass.
					ITutorial tutorial = (ITutorial) course;
					if(room.getCapacity()<tutorial.getMaxSize()){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				} else {
					if(room.getCapacity()<course.getSize()){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
					
				// Every needed resource must be present in the room.
				if(!(room.getResources().containsAll(activity.getResourcesNeeded()))){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
					
				// None of the forbidden resources may be present; any match fails.
				boolean valid = true;
					
				for(IResource res : activity.getResourcesForbidden()){
					if(room.getResources().contains(res)){
						valid = false;
					}
				}
					
				if(!valid){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
					
				//criterion 8
				if(!(room.getTimeslotsAvailable().contains(timeslot))){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
			}
		}
				
		// Reached only when every placed activity passed; the table then marks every room and
		// timeslot pair held by a placed activity with a room.
		return new ValidityResult(helpCriterium4, true);
	}

	/**
	 * Computes the total penalty of the array form in one pass, plus two extras performSwitches
	 * needs to try rooms cheaply: the part of the penalty that depends on rooms, and free seats
	 * per activity. Only placed activities count. The edited activity, set to no room by
	 * performSwitches, adds its timeslot-dependent terms but no room terms. The penalty terms are
	 * those of evaluateAndCreatePenaltyTree without the tree.
	 */
	private static RoomEvaluationResult evaluate() {
		int maxCardinalityOfSeBlocks = 0;
		int maxCardinalityOfSeOptBlocks = 0;
		// Sum of members over all CSCs; with the teacher count it forms the ratio that scales
		// every block penalty.
		int members = 0;

		//Holen benötigten Numberations
		Numberation<IActivity> numbActivities = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IActivity.class, project.getCourseActivities());
		Numberation<ITeacher> numbTeachers = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ITeacher.class, project.getTeachers());
		Numberation<ITimeslot> numbTimeslots = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ITimeslot.class, project.getTimeslots());
		Numberation<ICSC> numbCSCs = numberations.numberationStorage.getNumberationAndCreateIfNotExists(ICSC.class, project.getCSC());
		Numberation<IModule> numbModules = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IModule.class, project.getModules());
		Numberation<IRoom> numbRooms = numberations.numberationStorage.getNumberationAndCreateIfNotExists(IRoom.class, project.getRooms());

		/* Herausfinden, wie viele Blocks es pro CSC und Module gibt,
		 * erzeugen von Blocknummerierungen pro CSC und erzeugen
		 * einer CSC*Module-Blocknummerrierungen-Matrix */
		Numberation[] numbManBlocksPerCSC = new Numberation[numbCSCs.size()];
		Numberation[][] numbOptBlocksPerCSCPerModule = new Numberation[numbCSCs.size()][numbModules.size()];
		for (int i = 0; i < numbCSCs.size(); i++) {
			ICSC currentCSC = numbCSCs.getT(i);
			members = members + currentCSC.getMembers();

			Numberation<IBlock> currentNumbManBlocks = new Numberation<IBlock>(currentCSC.getMandatoryCSCPreferences().getBlocks());
			numbManBlocksPerCSC[i] = currentNumbManBlocks;
			// Widest mandatory block set of any CSC; every array over mandatory blocks uses it as
			// its last dimension.
			if (currentNumbManBlocks.size() > maxCardinalityOfSeBlocks) {
				maxCardinalityOfSeBlocks = currentNumbManBlocks.size();
			}

			Collection<? extends IOptionalCSCPreferences> ocscpList = currentCSC.getOptionalCSCPreferences();
			for (IOptionalCSCPreferences ocscp : ocscpList) {
				Numberation<IBlock> currentNumbOptBlocks = new Numberation<IBlock>(ocscp.getBlocks());
				numbOptBlocksPerCSCPerModule[i][numbModules.getIDAsInt(ocscp.getModule())] = currentNumbOptBlocks;
				// Widest optional block set of any CSC and module pair; it sizes the arrays over
				// optional blocks.
				if (currentNumbOptBlocks.size() > maxCardinalityOfSeOptBlocks) {
					maxCardinalityOfSeOptBlocks = currentNumbOptBlocks.size();
				}
			}
		}
		
		int cscCount = numbCSCs.size();
		int moduleCount = numbModules.size();
		int timeslotCount = numbTimeslots.size();
		int teacherCount = numbTeachers.size();

		// Dreidimensionales Array: [0] => frühster Timeslot an diesem Tag; [1] => letzter Timeslot an diesem Tag; [2] => Anzahl der Timeslots an diesem Tag
		// 1. Dimension = Wochentag (Mo-So)
		// 2. Dimension = Lehrer (1. Lehrer,...)
		int[][][] teacherUsedTsPerDay = new int[3][7][teacherCount];
		double[] teacherNumberOfRestrictions = new double[teacherCount];
		boolean[] teacherNumberOfRestrictionsCalculated = new boolean[teacherCount];
		int[] teacherNumberOfActivities = new int[teacherCount];
		boolean[] teacherInUse = new boolean[teacherCount];
		double[] teacherTotalPenalty = new double[teacherCount];

		// Dreidimensionales Array: [0] => frühster Timeslot an diesem Tag; [1] => letzter Timeslot an diesem Tag; [2] => Anzahl der Timeslots an diesem Tag
		// 1. Dimension = Wochentag (Mo-So)
		// 2. Dimension = CSCs (1. CSC,...)
		// 3. Dimension = Manadtory-Blocks des CSCs (Erster Block, ...)
		int[][][][] manBlockUsedTsPerDayPerCSC = new int[3][7][cscCount][maxCardinalityOfSeBlocks];
		
		// Zweidimensionales Array: Summe der Strafen pro Kopf je Mandatory-Block
		// 1. Dimension = CSCs (1. CSC,...)
		// 2. Dimension = Manadtory-Blocks des CSCs (Erster Block, ...)
		double[][] avgPenPerCapitaOfManBlock = new double[cscCount][maxCardinalityOfSeBlocks];
		
		// Zweidimensionales Array: Summe der Strafen pro Kopf der Optional-Blocks je Modul
		// 1. Dimension = CSCs (1. CSC,...)
		// 2. Dimension = Module, für deren Liste dieses CSC Opt Blocks angemeldet hat
		double[][] sumOfAvgPenPerCapitaOfOptBlocks = new double[cscCount][moduleCount];

		// Fünfdimensionales Array: [0] => frühster Timeslot an diesem Tag; [1] => letzter Timeslot an diesem Tag; [2] => Anzahl der Timeslots an diesem Tag
		// 1. Dimension = Wochentag (Mo-So)
		// 2. Dimension = CSCs (1. CSC,...)
		// 3. Dimension = Module
		// 4. Dimension = Optional-Blocks des Moduls (Erster Block, ...)
		int[][][][][] optBlockUsedTsPerDayPerModPerCSC = new int[3][7][cscCount][moduleCount][maxCardinalityOfSeOptBlocks];

		boolean[][] usedManBlockAlreadyCounted = new boolean[cscCount][maxCardinalityOfSeBlocks];
		int[] numberOfUsedManBlocksPerCSC = new int[cscCount];
		boolean[][][] usedOptBlockAlreadyCounted = new boolean[cscCount][moduleCount][maxCardinalityOfSeOptBlocks];
		int[][] numberOfUsedOptBlocksPerCSCPerModule = new int[cscCount][moduleCount];
		boolean[][] usedOptModuleAlreadyCounted = new boolean[cscCount][moduleCount];
		int[] numberOfUsedOptModulesPerCSC = new int[cscCount];
		int[][] moActivityArr = new int[2][moduleCount];
		boolean[][] exActivityArrPerModule = new boolean[7][moduleCount];
		int[][] exActivityArrPerModuleData = new int[3][moduleCount];
		/* Array, das Auskunft darüber gibt, wie viele Aktivitäten jeden optionalen CSC-Block
		 * in welchem Timeslot anliegen hat */
		int[][][] numOfDiffAcPerTsPerOptModOfCSC = new int[cscCount][moduleCount][timeslotCount];

		// cardinalityOfR counts room-using non-tutorial activities and is the sample size for the
		// free-capacity spread.
		int cardinalityOfR = 0;
		int numberOfUsedTeachers = 0;
		int nonEmptyDayCount = 0;
		int sumOfFreeRoomCapacities = 0;
		int sumOfFreeRoomCapacitiesSquare = 0;

		double totalPenalty = 0;
		double fracTeachersStudents = 0;
		
		// One slot per course activity, indexed like arrayTimetable's columns; placed activities
		// get their free seats or -2, and performSwitches overwrites the edited activity's slot
		// for each candidate room.
		int[] free = new int[project.getCourseActivities().size()];
		double roomPenalty = 0;

		Collection<? extends IDay> collDays = project.getDays();	
		for (IDay day : collDays) {
			// nonEmptyDayCount counts days with at least one timeslot; it is the divisor of the
			// average number of timeslots per day.
			if (day.getTimeslots().size() > 0) {
				nonEmptyDayCount++;
			}
		}
				
		// Ratio of teachers to students that scales block penalties; with no members or no
		// teachers it is 1. Example: 4 teachers and 200 members give 0.02.
		if (members > 0 && teacherCount > 0) {
			fracTeachersStudents = (double) teacherCount / members;
		} else {
			fracTeachersStudents = 1;
		}
		
		// With no activities the result has an empty free array and both penalties are 0.
		if (myTimetable.arrayTimetable[0].length == 0) {
			return new RoomEvaluationResult(new int[0], 0, 0);
		}
		
		for (int actNum = 0; actNum < myTimetable.arrayTimetable[0].length; actNum++) {
			// Unplaced activities contribute nothing to any penalty.
			if (myTimetable.arrayTimetable[0][actNum] != FeasibilityCheckingFunction.NO_TIMESLOT) {
				IActivity currentActivity = numbActivities.getT(actNum);
				IRoom currentRoom = (myTimetable.arrayTimetable[1][actNum] == FeasibilityCheckingFunction.NO_ROOM) ? null : numbRooms.getT(myTimetable.arrayTimetable[1][actNum]);
				ITimeslot currentTimeslot = numbTimeslots.getT(myTimetable.arrayTimetable[0][actNum]);

				// dayIndex is 0-based for the 7-day arrays; timeslotIndex is the numbering id,
				// which is what the first and last slot tables store.
				int dayIndex = currentTimeslot.getDay() - 1;
				int timeslotIndex = myTimetable.arrayTimetable[0][actNum];

				//Lehrer-Auswertung; Einträge in die Lehrer-Arrays und -Variablen
				for (ITeacher currentTeacher : currentActivity.getTeachers()) {
					int teacherIndex = numbTeachers.getIDAsInt(currentTeacher);

					// Undesired-timeslot and general timeslot penalties go both into the teacher's
					// own total, later used for the teacher spread, and into the overall total.
					if (currentTeacher.getTimeslotsUndesired().contains(currentTimeslot)) {
						teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
						totalPenalty = totalPenalty + EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
					}
					teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();
					totalPenalty = totalPenalty + currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();

					teacherInUse[teacherIndex] = true;

					// The restriction count is computed once per teacher, when the teacher is
					// first met, and reused for the spread term.
					if (!teacherNumberOfRestrictionsCalculated[teacherIndex]) {
						//Zum Erfahren der Anzahl der Restrictions für den aktuellen Lehrer
						double sDF; //sDF = tatsächlicher sequencedDaysFaktor
						if (currentTeacher.getDaysSequenced()) {
							sDF = 1.5;
						} else {
							sDF = 1;
						}

						//Berechnung der Anzahl der Tage, die zu viel "belegt" sind
						int ED;
						if (currentTeacher.getMaxDaysPerWeek() > 0 && currentTeacher.getMaxDaysPerWeek() <= nonEmptyDayCount) { //Ist ein maxDays gesetzt und größer null und kleiner/gleich der Zahl der Tage mit Timeslots?
							ED = nonEmptyDayCount - currentTeacher.getMaxDaysPerWeek(); //Bestimmung der tatsächlichen Tageszahl, die überschritten wird
						} else {
							ED = 0;
						}

						// Restrictions are undesired plus forbidden timeslots plus factor times
						// excess days times the average timeslots per day, the average taken with
						// integer division. Example: 30 timeslots over 5 days give 6; with 2
						// undesired, 1 forbidden, 3 maximum days and sequenced days that is 2 + 1
						// + 1.5 × 2 × 6 = 21.
						teacherNumberOfRestrictions[teacherIndex] = currentTeacher.getTimeslotsUndesired().size() + currentTeacher.getTimeslotsForbidden().size() + sDF * ED * (timeslotCount / nonEmptyDayCount); // timeslotCount / nonEmptyDayCount => durchschnittliche Anzahl Timeslots pro Tag

						teacherNumberOfRestrictionsCalculated[teacherIndex] = true;
					}
					teacherNumberOfActivities[teacherIndex]++; //Teile der Durchschnittsberechnung unten

					// Frühsten und letzten Timeslot des Lehrers an diesem Tag merken
					if (teacherUsedTsPerDay[2][dayIndex][teacherIndex] == 0) {
						teacherUsedTsPerDay[0][dayIndex][teacherIndex] = timeslotIndex;
						teacherUsedTsPerDay[1][dayIndex][teacherIndex] = timeslotIndex;
					} else {
						if (currentTimeslot.compareTo(numbTimeslots.getT(teacherUsedTsPerDay[0][dayIndex][teacherIndex])) < 0) {
							teacherUsedTsPerDay[0][dayIndex][teacherIndex] = timeslotIndex;
						} else {
							if (currentTimeslot.compareTo(numbTimeslots.getT(teacherUsedTsPerDay[1][dayIndex][teacherIndex])) > 0) {
								teacherUsedTsPerDay[1][dayIndex][teacherIndex] = timeslotIndex;
							}
						}
					}

					// Array für succ und nonSucc des Tages
					teacherUsedTsPerDay[2][dayIndex][teacherIndex]++;

				}

				//Raum-Auswertung, erster Teil; allgemeine Raumstrafe
				if (currentRoom != null) {
					// The general room penalty counts in both totals, since choosing a different
					// room changes it.
					double penalty = currentRoom.getPenalty() * EvaluationFunction.Config.wRoomGeneralRoomPenalty.getValue();
					totalPenalty = totalPenalty + penalty;
					roomPenalty = roomPenalty + penalty;
				}
				
				//Raum-Auswertung, zweiter Teil
				if (currentRoom != null) {
					// Tutorien werden bei der Auswertung der freien Raumkapazitäten nicht berücksichtigt
					if (!((currentActivity.getCourse()) instanceof ITutorial)) {
						// Only non-tutorial activities with a room enter the free-capacity spread;
						// all others are marked -2 in free, the value performSwitches skips.
						cardinalityOfR++;

						int courseSize = currentActivity.getCourse().getSize();
						// Negative when the course is larger than the room; such values enter the
						// sums unchanged.
						int freeRoomCapacity = currentRoom.getCapacity() - courseSize;
						free[actNum] = freeRoomCapacity;
						sumOfFreeRoomCapacities = sumOfFreeRoomCapacities + freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquare = sumOfFreeRoomCapacitiesSquare + freeRoomCapacity * freeRoomCapacity;
					} else {
						free[actNum] = -2;
					}
				} else {
					free[actNum] = -2;
				}

				// Bestraftung wegen vom voreingestellten Timeslot abgesehen
				if (!currentActivity.getTimeslotsDesired().isEmpty() && !currentActivity.getTimeslotsDesired().contains(currentTimeslot)) {
					// Timeslot preset penalty: charged when desired timeslots exist and this one
					// is not among them. It does not depend on the room, so it stays out of
					// roomPenalty.
					totalPenalty = totalPenalty + EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
				}

				// Bestraftung wegen voreingestelltem Raum nicht beachtet
				if (currentRoom != null && !currentActivity.getRoomsDesired().isEmpty() && !currentActivity.getRoomsDesired().contains(currentRoom)) {
					// The room preset penalty belongs to roomPenalty as well, because choosing
					// another room can remove it.
					double penalty = EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
					totalPenalty = totalPenalty + penalty;
					roomPenalty = roomPenalty + penalty;
				}

				// Vergleich, ob die Übung vor oder nach der Vorlesung liegt
				IModule currentModule = ((currentActivity.getCourse()).getModule());
				int moduleIndex = numbModules.getIDAsInt(currentModule);

				// Only modules with exactly one lecture activity are compared, and only when that
				// lecture is placed. Exercises before the lecture's timeslot count in row 0, all
				// others, same slot included, in row 1.
				if ((currentActivity.getCourse()) instanceof IExercise && (currentModule.getLectureActivities()).size() == 1) {
					IActivity theOneLectureActivityOfCurrentModule = ((IActivity) (currentModule.getLectureActivities()).toArray()[0]);
					int lectureNum = numbActivities.getIDAsInt(theOneLectureActivityOfCurrentModule);
					if (myTimetable.arrayTimetable[0][lectureNum] != FeasibilityCheckingFunction.NO_TIMESLOT) {
						if (currentTimeslot.compareTo(numbTimeslots.getT(myTimetable.arrayTimetable[0][lectureNum])) < 0) {
							moActivityArr[0][moduleIndex]++; //Übung kommt VOR der Vorlesung, wenn der Übungs-Timeslot vor dem Vorlesungs-Timeslot liegt
						} else {
							moActivityArr[1][moduleIndex]++; //Übung kommt sonst NACH der Vorlesung
						}
					}
				}

				// Vergleich ob succ oder non succ
				if ((currentActivity.getCourse()) instanceof IExercise && !exActivityArrPerModule[dayIndex][moduleIndex]) {
					// Each day with an exercise of the module is counted once: row 0 holds the
					// earliest day index, row 1 the latest and row 2 the number of distinct days.
					if (exActivityArrPerModuleData[2][moduleIndex] == 0) {
						exActivityArrPerModuleData[0][moduleIndex] = dayIndex;
						exActivityArrPerModuleData[1][moduleIndex] = dayIndex;
					} else {
						if (dayIndex < exActivityArrPerModuleData[0][moduleIndex]) {
							exActivityArrPerModuleData[0][moduleIndex] = dayIndex;
						} else {
							if (dayIndex > exActivityArrPerModuleData[1][moduleIndex]) {
								exActivityArrPerModuleData[1][moduleIndex] = dayIndex;
							}
						}
					}
					exActivityArrPerModuleData[2][moduleIndex]++;

					exActivityArrPerModule[dayIndex][moduleIndex] = true;
				}

				// Per CSC, whether this activity was already counted in the optional collision
				// table, so an activity in several optional blocks of one CSC counts once, under
				// the module of the first such block.
				boolean[] optionalBlockOfCSCInThisActivity = new boolean[cscCount];

				for (IBlock currentBlock : currentActivity.getCourse().getBlocks()) {

					int cscIndex = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());

					int currentBlockSize = currentBlock.getSize();

					if (currentBlock.getNature() == IBlock.PF) { // Eintragen in die Manadtory-Arrays und -Variablen

						// blockIndex is the block's position in its CSC's mandatory numberation.
						int blockIndex = numbManBlocksPerCSC[cscIndex].getIDAsInt(currentBlock);

						if (!usedManBlockAlreadyCounted[cscIndex][blockIndex]) {
							numberOfUsedManBlocksPerCSC[cscIndex]++;
							usedManBlockAlreadyCounted[cscIndex][blockIndex] = true;
						}
						if ((currentActivity.getCourse()) instanceof ILecture) {
							// The lecture timeslot penalty scales with block size and the
							// teacher-to-student ratio; the per-capita array gets the same term
							// without the size and feeds the block spread later.
							totalPenalty = totalPenalty + currentTimeslot.getPenalty() * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockLectureGeneralTimeslotPenalty.getValue();
							avgPenPerCapitaOfManBlock[cscIndex][blockIndex] = avgPenPerCapitaOfManBlock[cscIndex][blockIndex] + currentTimeslot.getPenalty() * fracTeachersStudents * EvaluationFunction.Config.wManBlockLectureGeneralTimeslotPenalty.getValue();
						}

						if (manBlockUsedTsPerDayPerCSC[2][dayIndex][cscIndex][blockIndex] == 0) {
							manBlockUsedTsPerDayPerCSC[0][dayIndex][cscIndex][blockIndex] = timeslotIndex;
							manBlockUsedTsPerDayPerCSC[1][dayIndex][cscIndex][blockIndex] = timeslotIndex;
						} else {
							if (currentTimeslot.compareTo(numbTimeslots.getT(manBlockUsedTsPerDayPerCSC[0][dayIndex][cscIndex][blockIndex])) < 0) {
								manBlockUsedTsPerDayPerCSC[0][dayIndex][cscIndex][blockIndex] = timeslotIndex;
							} else {
								if (currentTimeslot.compareTo(numbTimeslots.getT(manBlockUsedTsPerDayPerCSC[1][dayIndex][cscIndex][blockIndex])) > 0) {
									manBlockUsedTsPerDayPerCSC[1][dayIndex][cscIndex][blockIndex] = timeslotIndex;
								}
							}
						}

						manBlockUsedTsPerDayPerCSC[2][dayIndex][cscIndex][blockIndex]++;

					} else { // Eintragen in die Optional-Arrays und -Variablen

						int blModule = numbModules.getIDAsInt(currentBlock.getModule());

						// The optional block index is its position within its CSC's block set for
						// the block's module.
						int blockIndex = numbOptBlocksPerCSCPerModule[cscIndex][blModule].getIDAsInt(currentBlock);

						if (!usedOptBlockAlreadyCounted[cscIndex][blModule][blockIndex]) {
							numberOfUsedOptBlocksPerCSCPerModule[cscIndex][blModule]++;
							usedOptBlockAlreadyCounted[cscIndex][blModule][blockIndex] = true;
						}
						// Each module counts once per CSC, however many of its optional blocks are
						// used; this count is the divisor of the optional spread.
						if (!usedOptModuleAlreadyCounted[cscIndex][blModule]) {
							numberOfUsedOptModulesPerCSC[cscIndex]++;
							usedOptModuleAlreadyCounted[cscIndex][blModule] = true;
						}

						if ((currentActivity.getCourse()) instanceof ILecture) {
							totalPenalty = totalPenalty + currentTimeslot.getPenalty() * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();
							sumOfAvgPenPerCapitaOfOptBlocks[cscIndex][blModule] = sumOfAvgPenPerCapitaOfOptBlocks[cscIndex][blModule] + currentTimeslot.getPenalty() * fracTeachersStudents * EvaluationFunction.Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();
						}

						if (optBlockUsedTsPerDayPerModPerCSC[2][dayIndex][cscIndex][blModule][blockIndex] == 0) {
							optBlockUsedTsPerDayPerModPerCSC[0][dayIndex][cscIndex][blModule][blockIndex] = timeslotIndex;
							optBlockUsedTsPerDayPerModPerCSC[1][dayIndex][cscIndex][blModule][blockIndex] = timeslotIndex;
						} else {
							if (currentTimeslot.compareTo(numbTimeslots.getT(optBlockUsedTsPerDayPerModPerCSC[0][dayIndex][cscIndex][blModule][blockIndex])) < 0) {
								optBlockUsedTsPerDayPerModPerCSC[0][dayIndex][cscIndex][blModule][blockIndex] = timeslotIndex;
							} else {
								if (currentTimeslot.compareTo(numbTimeslots.getT(optBlockUsedTsPerDayPerModPerCSC[1][dayIndex][cscIndex][blModule][blockIndex])) > 0) {
									optBlockUsedTsPerDayPerModPerCSC[1][dayIndex][cscIndex][blModule][blockIndex] = timeslotIndex;
								}
							}
						}

						optBlockUsedTsPerDayPerModPerCSC[2][dayIndex][cscIndex][blModule][blockIndex]++;

						// Zählen der gleichzeitigen Aktivitäten der optionalen Blocks je CSC, Modul und Timeslot
						if (!optionalBlockOfCSCInThisActivity[cscIndex]) {
							optionalBlockOfCSCInThisActivity[cscIndex] = true; // Pro CSC wird jede Aktivität nur einmal gezählt
							// Counts activities per CSC, module and timeslot; the collision term
							// later multiplies these counts between modules.
							numOfDiffAcPerTsPerOptModOfCSC[cscIndex][blModule][timeslotIndex]++;
						}
					}
				}
			}
		}
		
		//Block-Auswertung
		for (int i = 0; i < numbCSCs.size(); i++) {

			// Per CSC and day, each used block adds either a gap penalty, when it has two or more
			// distinct timeslots that day, or a single-activity penalty when all its activities
			// share one timeslot.
			Set<? extends IBlock> seBlocksOfCSC = numbCSCs.getT(i).getMandatoryCSCPreferences().getBlocks();

			for (int day = 0; day < 7; day++) {

				int numberOfManBlocksAtThisDay = 0;
				int theOneManBlockNum = -1;
				int theOneManBlockSize = -1;
				for (IBlock currentBlock : seBlocksOfCSC) {

					int blockIndex = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);
					
					int currentBlockSize = currentBlock.getSize();

					if (manBlockUsedTsPerDayPerCSC[2][day][i][blockIndex] != 0) {

						if (manBlockUsedTsPerDayPerCSC[0][day][i][blockIndex] != manBlockUsedTsPerDayPerCSC[1][day][i][blockIndex]) {

							// Gap count is the span minus one minus the extra uses. Example: ids 2
							// and 5 with 2 uses give 5 - 2 - 1 - 0 = 2; ids 2, 3 and 5 with 3 uses
							// give 2 - 1 = 1.
							double pen = manBlockUsedTsPerDayPerCSC[1][day][i][blockIndex] - manBlockUsedTsPerDayPerCSC[0][day][i][blockIndex] - 1 - (manBlockUsedTsPerDayPerCSC[2][day][i][blockIndex] - 2);
							totalPenalty = totalPenalty + pen * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockNonSuccessionalTimeslotPenalty.getValue(); //Non Succ Pen
							avgPenPerCapitaOfManBlock[i][blockIndex] = avgPenPerCapitaOfManBlock[i][blockIndex] + pen * fracTeachersStudents * EvaluationFunction.Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();

						} else {
							totalPenalty = totalPenalty + currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleActivityForDayPenalty.getValue();
							avgPenPerCapitaOfManBlock[i][blockIndex] = avgPenPerCapitaOfManBlock[i][blockIndex] + fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleActivityForDayPenalty.getValue();
						}

						theOneManBlockNum = blockIndex;
						theOneManBlockSize = currentBlockSize;
						numberOfManBlocksAtThisDay++;
					}
				}

				// When exactly one of several mandatory blocks meets on that day, that block also
				// gets the single-group penalty.
				if (numberOfManBlocksAtThisDay == 1 && seBlocksOfCSC.size() > 1) {
					totalPenalty = totalPenalty + theOneManBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleGroupForDayPenalty.getValue();
					avgPenPerCapitaOfManBlock[i][theOneManBlockNum] = avgPenPerCapitaOfManBlock[i][theOneManBlockNum] + fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleGroupForDayPenalty.getValue();
				}

				int numberOfOptBlocksAtThisDay = 0;
				int theOneOptBlockMod = -1;
				int theOneOptBlockSize = -1;
				int cardinalityOfOptBlocksOfCSC = 0;
				for (IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {

					int moduleIndex = numbModules.getIDAsInt(ocscp.getModule());

					for (IBlock currentBlock : ocscp.getBlocks()) {
						cardinalityOfOptBlocksOfCSC++;

						int blockIndex = numbOptBlocksPerCSCPerModule[i][moduleIndex].getIDAsInt(currentBlock);

						int currentBlockSize = currentBlock.getSize();

						if (optBlockUsedTsPerDayPerModPerCSC[2][day][i][moduleIndex][blockIndex] != 0) {

							if (optBlockUsedTsPerDayPerModPerCSC[0][day][i][moduleIndex][blockIndex] != optBlockUsedTsPerDayPerModPerCSC[1][day][i][moduleIndex][blockIndex]) {

								double pen = optBlockUsedTsPerDayPerModPerCSC[1][day][i][moduleIndex][blockIndex] - optBlockUsedTsPerDayPerModPerCSC[0][day][i][moduleIndex][blockIndex] - 1 - (optBlockUsedTsPerDayPerModPerCSC[2][day][i][moduleIndex][blockIndex] - 2);
								totalPenalty = totalPenalty + pen * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue(); //Non Succ Pen
								sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] = sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] + pen * fracTeachersStudents * EvaluationFunction.Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();

							} else {
								totalPenalty = totalPenalty + currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleActivityForDayPenalty.getValue();
								sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] = sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] + fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleActivityForDayPenalty.getValue();
							}

							theOneOptBlockMod = moduleIndex;
							theOneOptBlockSize = currentBlockSize;
							numberOfOptBlocksAtThisDay++;
						}
					}
				}
				// The same rule for optional blocks counts across all modules of the CSC: one used
				// block among more than one defined ones draws the penalty.
				if (numberOfOptBlocksAtThisDay == 1 && cardinalityOfOptBlocksOfCSC > 1) {
					totalPenalty = totalPenalty + theOneOptBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
					sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] = sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] + fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
				}
			}

			// Spread of the per-capita penalties over the CSC's mandatory blocks, computed as
			// sqrt(E[x²] − E[x]²) with the number of used blocks as divisor. Rounding can make the
			// root's argument slightly negative; the NaN that results is counted as 0.
			if (numberOfUsedManBlocksPerCSC[i] > 0) {

				double sumOfAvgPenPerCapita = 0;
				double sumOfAvgPenPerCapitaSquare = 0;
				for (IBlock currentBlock : seBlocksOfCSC) {

					int blockIndex = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);

					sumOfAvgPenPerCapita = sumOfAvgPenPerCapita + avgPenPerCapitaOfManBlock[i][blockIndex];
					sumOfAvgPenPerCapitaSquare = sumOfAvgPenPerCapitaSquare + Math.pow(avgPenPerCapitaOfManBlock[i][blockIndex], 2);
				}
				double stdDev; // AvgPenPerCapita-Standardabweichung für das aktuelle CSC
				stdDev = Math.sqrt(sumOfAvgPenPerCapitaSquare / (double) numberOfUsedManBlocksPerCSC[i] - Math.pow(sumOfAvgPenPerCapita / (double) numberOfUsedManBlocksPerCSC[i], 2)) * EvaluationFunction.Config.wManBlockStandardDeviationPenalty.getValue();
				totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			}

			if (numberOfUsedOptModulesPerCSC[i] > 0) {

				double sumOfAvgPenPerCapitaOfModule = 0;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0;
				for (IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {

					int moduleIndex = numbModules.getIDAsInt(ocscp.getModule());

					// Mean penalty per capita over the used optional blocks of this module. A module
					// of which the CSC used no block is left out, as in the evaluation function.
					if (numberOfUsedOptBlocksPerCSCPerModule[i][moduleIndex] == 0)
						continue;
					// Example: a module whose two used optional blocks collected 0.6 per capita in
					// total gives 0.3.
					double frac = sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] / (double) numberOfUsedOptBlocksPerCSCPerModule[i][moduleIndex];
					sumOfAvgPenPerCapitaOfModule = sumOfAvgPenPerCapitaOfModule + frac;
					sumOfAvgPenPerCapitaOfModuleSquare = sumOfAvgPenPerCapitaOfModuleSquare + Math.pow(frac, 2);

				}

				// avgPenPerCapitaOfModule
				double stdDev = Math.sqrt(sumOfAvgPenPerCapitaOfModuleSquare / (double) numberOfUsedOptModulesPerCSC[i] - Math.pow(sumOfAvgPenPerCapitaOfModule / (double) numberOfUsedOptModulesPerCSC[i], 2)) * EvaluationFunction.Config.wOptBlockStandardDeviationPenalty.getValue();
				totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			}

			// Collision penalty per CSC and timeslot: each module's count is multiplied by the
			// running sum of the counts of the modules before it, which adds up the products over
			// all module pairs. Example: counts 2, 1 and 3 give 0 + 2 × 1 + 3 × 3 = 11 = 2 × 1 + 2
			// × 3 + 1 × 3.
			for (int timeslotIndex = 0; timeslotIndex < timeslotCount; timeslotIndex++) { //Für jeden Timeslot...
				int sum = 0;
				for (IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {

					int moduleIndex = numbModules.getIDAsInt(ocscp.getModule());
					
					totalPenalty = totalPenalty + sum * numOfDiffAcPerTsPerOptModOfCSC[i][moduleIndex][timeslotIndex] * EvaluationFunction.Config.wOptCSCCollisionsPenalty.getValue();
					
					sum = sum + numOfDiffAcPerTsPerOptModOfCSC[i][moduleIndex][timeslotIndex];
				}
			}
		}
		
		/*Abarbeiten der Lehrer-Variabeln */
		double sumOfFPlusG = 0;
		double sumOfFPlusGSquare = 0;
		// Weight of the per-restriction term in the teacher value f + g.
		int restrictionFactor = 10;
		for (int teacherIndex = 0; teacherIndex < teacherCount; teacherIndex++) {

			if (teacherInUse[teacherIndex]) {

				ITeacher currentTeacher = numbTeachers.getT(teacherIndex);
				
				//Zählen der Lehrer, denen mind. eine Aktivität zugeordnet ist
				numberOfUsedTeachers++;

				int firstUsedDay = -1;
				int lastUsedDay = 0;
				int numberOfUsedDays = 0;

				for (int i = 0; i < 7; i++) { //Berechnung der Non-Succ-Ei-Strafen & Zählen der "belegten" Tage

					if (teacherUsedTsPerDay[2][i][teacherIndex] != 0) { // "Belegt"...

						if (teacherUsedTsPerDay[0][i][teacherIndex] != teacherUsedTsPerDay[1][i][teacherIndex]) { // ... und es mind. 2 verschiedene Timeslots gibt

							// Same gap formula as for blocks, applied to the teacher's first and
							// last timeslot on a day.
							double nonSuccTsPen = teacherUsedTsPerDay[1][i][teacherIndex] - teacherUsedTsPerDay[0][i][teacherIndex] - 1 - (teacherUsedTsPerDay[2][i][teacherIndex] - 2);
							nonSuccTsPen = nonSuccTsPen * EvaluationFunction.Config.wTeaNonSuccessionalTimeslotPenalty.getValue();
							teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + nonSuccTsPen;
							totalPenalty = totalPenalty + nonSuccTsPen;
						}
						//Ersten belegten Tag merken
						if (firstUsedDay == -1) {
							firstUsedDay = i;
						}
						//Letzten belegten Tag und Zahl der "belegten" Tage merken
						lastUsedDay = i;
						numberOfUsedDays++;
					}
				}

				int maxDays = currentTeacher.getMaxDaysPerWeek();
				if (maxDays > 0) {
					// Days used beyond the teacher's maximum are charged one unit each. Example:
					// maximum 3 and 5 used days give 2 units.
					if (maxDays < numberOfUsedDays) {

						//Berechnung der maxDays-Strafe, falls ein Maximum gesetzt wurde und es von numberOfUsedDays überschritten wird
						double maxDaysPen = (numberOfUsedDays - maxDays) * EvaluationFunction.Config.wTeaMaxDaysPenalty.getValue();
						teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + maxDaysPen;
						totalPenalty = totalPenalty + maxDaysPen;
					}
					// Day gaps between the first and last used day, same formula as the timeslot
					// gaps. Example: days 0, 2 and 4 give 4 - 0 - 1 - (3 - 2) = 2.
					if (currentTeacher.getDaysSequenced() && firstUsedDay != lastUsedDay) { //Falls aufeinanderfolgende Tage gesetzt wurden...

						//...Berechnung der Sequenced-Days-Strafen (d.h. Tageslücken)...
						double seqDaysPen = (lastUsedDay - firstUsedDay - 1 - (numberOfUsedDays - 2)) * EvaluationFunction.Config.wTeaSequencedDaysPenalty.getValue();
						
						//... und Aufsummierung dieser zu der aktuellen Strafpunktzahl.
						teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + seqDaysPen;
						totalPenalty = totalPenalty + seqDaysPen;
					}
				}

				//Für jeden Lehrer: f + f / h bzw. f / r * restrictionFactor + f / h
				double fPlusG;
				// Example: total 12, 6 restrictions and 4 activities give 12 / 6 × 10 + 12 / 4 =
				// 23; with no restrictions the value is 12 + 3 = 15.
				if (teacherNumberOfRestrictions[teacherIndex] == 0) {

					//fPlusG = f + f / h
					fPlusG = teacherTotalPenalty[teacherIndex] + teacherTotalPenalty[teacherIndex] / ((double) teacherNumberOfActivities[teacherIndex]);
				} else {

					//fPlusG = (f / r) * restrictionFactor + f / h
					fPlusG = (teacherTotalPenalty[teacherIndex] / teacherNumberOfRestrictions[teacherIndex]) * restrictionFactor + (teacherTotalPenalty[teacherIndex] / (double) teacherNumberOfActivities[teacherIndex]);
				}

				sumOfFPlusG = sumOfFPlusG + fPlusG;
				sumOfFPlusGSquare = sumOfFPlusGSquare + Math.pow(fPlusG,2);
			}
		}
		
		double teaStdDev;
		if (numberOfUsedTeachers == 0) {
			teaStdDev = 0;
		} else {
			// Standardabweichung über alle verwendeten Lehrer
			teaStdDev = Math.sqrt((sumOfFPlusGSquare / (double) numberOfUsedTeachers - Math.pow((sumOfFPlusG / (double) numberOfUsedTeachers), 2)));
		}
		
		teaStdDev = (Double.isNaN(teaStdDev)) ? 0: teaStdDev; // Double.NaN wird wie 0 behandelt
		
		// The teacher spread is multiplied by the number of used teachers as well as by its
		// weight.
		totalPenalty = totalPenalty + teaStdDev * numberOfUsedTeachers * EvaluationFunction.Config.wTeaStandardDeviationPenalty.getValue();

		//Berechnungen aus dem Bereich: Räume
		if (cardinalityOfR == 0) {
			totalPenalty = totalPenalty + 0;
		} else {
			double stdDev;
			// The free-capacity spread counts in both totals, because the room choice of any
			// activity changes it.
			stdDev = Math.sqrt((double) sumOfFreeRoomCapacitiesSquare / (double) cardinalityOfR - Math.pow((double) sumOfFreeRoomCapacities / (double) cardinalityOfR, 2)) * EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();
			totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			roomPenalty = roomPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
		}

		for (int moduleIndex = 0; moduleIndex < moduleCount; moduleIndex++) {

			// The smaller of the before and after counts is charged, so a module whose exercises
			// all lie on one side of its lecture costs nothing. Example: 3 before and 1 after give
			// one unit.
			totalPenalty = totalPenalty + Math.min(moActivityArr[0][moduleIndex], moActivityArr[1][moduleIndex]) * EvaluationFunction.Config.wModuleActivityArrangementPenalty.getValue();

			// Gap days between the first and last day with an exercise of the module, by the same
			// span formula.
			if (exActivityArrPerModuleData[0][moduleIndex] != exActivityArrPerModuleData[1][moduleIndex]) {
				totalPenalty = totalPenalty + (exActivityArrPerModuleData[1][moduleIndex] - exActivityArrPerModuleData[0][moduleIndex] - 1 - (exActivityArrPerModuleData[2][moduleIndex] - 2)) * EvaluationFunction.Config.wModuleExerciseNotSequencedPenalty.getValue();
			}

		}
		
		// In debug mode a negative total is treated as an internal error.
		if (AlgorithmComponent.isDebug() && totalPenalty < 0) {
			throw new RuntimeException("Fehler in Eval-Func: penalty = " + totalPenalty);
		}
		
		// The free array is handed over as is; performSwitches writes into it for each candidate
		// room.
		return new RoomEvaluationResult(free, roomPenalty, totalPenalty);
	}

	//-------------------------------------------------------------------------

	/**
	 * Evaluates the current project
	 * @return Various evaluation results according to different room assignments
	 */
	private static EvaluationResults evaluateAndCreatePenaltyTree(MyAppointment myAppointment, IRoom bestRoom) {
		
		//---- preparations ------------------------------------------------------
		
		int maxCardinalityOfSeBlocks = 0;		// maximal number of blocks within 1 CSC (looks at mandatory CSC preferences)
		int maxCardinalityOfSeOptBlocks = 0;	// maximal number of blocks within 1 module arranged by 1 CSC
	    int members = 0;						// total number of members of all CSCs
	    
		// Builds three penalty trees for the object form of myTimetable: the edited activity in
		// its own room, in bestRoom and without room. Teacher, block, collision and module
		// penalties do not depend on rooms and are computed once; only the room penalties and the
		// room part of the preset penalty differ. Unlike evaluate, it numbers teachers, timeslots,
		// CSCs, modules and rooms afresh on each call. Every appointment, the edited one included,
		// must carry a timeslot.
		Numberation<ITeacher> numbTeachers = new Numberation<ITeacher>(project.getTeachers());
		Numberation<ITimeslot> numbTimeslots = new Numberation<ITimeslot>(project.getTimeslots());
		Numberation<ICSC> numbCSCs = new Numberation<ICSC>(project.getCSC());
		Numberation<IModule> numbModules = new Numberation<IModule>(project.getModules());
		Numberation<IRoom> numbRooms = new Numberation<IRoom>(project.getRooms());
		
		// Block positions within these per-CSC and per-module numberations are the last index of
		// every block array below.
		Numberation<IBlock>[] numbManBlocksPerCSC = new Numberation[numbCSCs.size()]; 						// numbManBlocksPerCSC[c][b] = b'th Block of CSC c
		Numberation<IBlock>[][] numbOptBlocksPerCSCPerModule = new Numberation[numbCSCs.size()][numbModules.size()]; 	// accordingly
		
		for(int i = 0; i < numbCSCs.size(); i++){
			ICSC currentCSC = numbCSCs.getT(i);
			members += currentCSC.getMembers();
			
			Numberation<IBlock> currentNumbManBlocks = new Numberation<IBlock>(currentCSC.getMandatoryCSCPreferences().getBlocks());
			numbManBlocksPerCSC[i] = currentNumbManBlocks;
			
			if(currentNumbManBlocks.size() > maxCardinalityOfSeBlocks) {
				maxCardinalityOfSeBlocks = currentNumbManBlocks.size();
			}
			
			Collection<? extends IOptionalCSCPreferences> ocscpList = currentCSC.getOptionalCSCPreferences();
			
			for(IOptionalCSCPreferences ocscp : ocscpList){
				Numberation<IBlock> currentNumbOptBlocks = new Numberation<IBlock>(ocscp.getBlocks());
				numbOptBlocksPerCSCPerModule[i][numbModules.getIDAsInt(ocscp.getModule())] = currentNumbOptBlocks;
				
				if(currentNumbOptBlocks.size() > maxCardinalityOfSeOptBlocks){
					maxCardinalityOfSeOptBlocks = currentNumbOptBlocks.size();
				}
			}
		}
		
		int sm = numbCSCs.size();			// sm - set of CSC
		int mo = numbModules.size();		// mo - set of modules
		int ro = numbRooms.size(); 			// ro - set of rooms
		int ts = numbTimeslots.size();		// ts - set of timeslots
		int te = numbTeachers.size();		// te - set of teachers
		
		//--- initialize penalty variables -------------------------------------------------------------------------
		double[] pTeaUndesiredTimeslotPenalty = new double[te];
		double[] pTeaGeneralTimeslotPenalty = new double[te];
		double[] pTeaNonSuccessionalTimeslotPenalty = new double[te];
		double[] pTeaMaxDaysPenalty = new double[te];
		double[] pTeaSequencedDaysPenalty = new double[te];
		
		double[][] pManBlockLectureGeneralTimeslotPenalty = new double[sm][maxCardinalityOfSeBlocks];
		double[][][] pOptBlockLectureGeneralTimeslotPenalty = new double[sm][mo][maxCardinalityOfSeOptBlocks];		
		double[][] pManBlockNonSuccessionalTimeslotPenalty = new double[sm][maxCardinalityOfSeBlocks];		
		double[][][] pOptBlockNonSuccessionalTimeslotPenalty = new double[sm][mo][maxCardinalityOfSeOptBlocks];			
		double[][] pManBlockSingleGroupForDayPenalty = new double[sm][maxCardinalityOfSeBlocks];								
		double[][][] pOptBlockSingleGroupForDayPenalty = new double[sm][mo][maxCardinalityOfSeOptBlocks];				
		double[][] pManBlockSingleActivityForDayPenalty = new double[sm][maxCardinalityOfSeBlocks];				
		double[][][] pOptBlockSingleActivityForDayPenalty = new double[sm][mo][maxCardinalityOfSeOptBlocks];			
		double[] pManBlockStandardDeviationPenalty = new double[sm];
		double[] pOptBlockStandardDeviationPenalty = new double[sm];
		                                                 
		// Room penalties are kept once per variant, indexed by room id, so each variant's tree
		// lists every room with its own sum.
		double[] pRoomGeneralRoomPenaltyOriginalRoom = new double[ro];
		double[] pRoomGeneralRoomPenaltyNoRoom = new double[ro];
		double[] pRoomGeneralRoomPenaltyBestRoom = new double[ro];
		
		double[] pModuleActivityArrangementPenalty = new double[mo];										
		double[] pModuleExerciseNotSequencedPenalty = new double[mo];									
		double[] pOptCSCCollisionPenalty = new double[sm];												
		
		double pTeaStandardDeviationPenalty = 0.0;										
		double pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom = 0.0;       
		double pRoomFreeCapacitiesStandardDeviationPenaltyNoRoom = 0.0;  
		double pRoomFreeCapacitiesStandardDeviationPenaltyBestRoom = 0.0;       
		                       
		// Preset penalties per variant: the timeslot part is added to all three alike, the room
		// part only to the variant whose room misses the desired rooms.
		double pPresetNotRegardedPenaltyOriginalRoom = 0.0;
		double pPresetNotRegardedPenaltyNoRoom = 0.0;
		double pPresetNotRegardedPenaltyBestRoom = 0.0;
		
		//--- initialize variables used in evaluation functions ------------------------------------
		//teacher
		int[][][] teacherUsedTsPerDay = new int[3][7][te];			// [0]: first used timeslot, [1]: last used timeslot, [2]: number of used timeslots per day
		double[] teacherNumberOfRestrictions = new double[te];
		boolean[] teacherNumberOfRestrictionsCalculated = new boolean[te];
		int[] teacherNumberOfActivities = new int[te];
		boolean[] teacherInUse = new boolean[te];
		double[] teacherTotalPenalty = new double[te];
		//blocks
		int[][][][] manBlockUsedTsPerDayPerCSC = new int[3][7][sm][maxCardinalityOfSeBlocks];
		double[][] avgPenPerCapitaOfManBlock = new double[sm][maxCardinalityOfSeBlocks];
		double[][] sumOfAvgPenPerCapitaOfOptBlocks = new double[sm][mo];
		int[][][][][] optBlockUsedTsPerDayPerModPerCSC = new int[3][7][sm][mo][maxCardinalityOfSeOptBlocks];
		boolean[][] usedManBlockAlreadyCounted = new boolean[sm][maxCardinalityOfSeBlocks];
		int[] numberOfUsedManBlocksPerCSC = new int[sm];
		boolean[][][] usedOptBlockAlreadyCounted = new boolean[sm][mo][maxCardinalityOfSeOptBlocks];
		int[][] numberOfUsedOptBlocksPerCSCPerModule = new int[sm][mo];
		boolean[][] usedOptModuleAlreadyCounted = new boolean[sm][mo];
		int[] numberOfUsedOptModulesPerCSC = new int[sm];
		//modules
		int[][] moActivityArr = new int[2][mo];
		boolean[][] exActivityArrPerModule = new boolean[7][mo];
		int[][] exActivityArrPerModuleData = new int[3][mo];
		//csc
		int[][][] numOfDiffAcPerTsPerOptModOfCSC = new int[sm][mo][ts];
		//rooms
		int cardinalityOfROriginalRoom = 0;
		int cardinalityOfRBestRoom = 0;
		int cardinalityOfRNoRoom = 0;
		int numberOfUsedTeachers = 0;
		// Number of days with timeslots; divisor of the average timeslots per day in the
		// restriction count.
		int d = 0;
		int sumOfFreeRoomCapacitiesOriginalRoom = 0;
		int sumOfFreeRoomCapacitiesNoRoom = 0;
		int sumOfFreeRoomCapacitiesBestRoom = 0;
		int sumOfFreeRoomCapacitiesSquareOriginalRoom = 0;
		int sumOfFreeRoomCapacitiesSquareNoRoom = 0;
		int sumOfFreeRoomCapacitiesSquareBestRoom = 0;
		// Ratio of teachers to students, 1.0 when either is zero, as in evaluate.
		double fracTeachersStudents = 0.0;
		
		//calculate number of effective days
		Collection<? extends IDay> collDays = project.getDays();
		
		for(IDay day : collDays){
			if(day.getTimeslots().size() > 0){
				d++;
			}
		}
		
		if(members > 0 && te > 0){
			fracTeachersStudents = (double) te / (double)members;
		} else {
			fracTeachersStudents = 1.0;
		}
		
		//
		//--- evaluate the timetable for all rooms and all timeslots
		//
		int bestRoomNumber = (bestRoom != null) 
							? numbRooms.getIDAsInt(bestRoom) 
							: -2;
		
		//--- iterate over all appointments of the timetable, including the temporary one ---
		for (IAppointment app : myTimetable.getAppointments()) {		

			//------- come to the current appointment/activity ---------------------------------
			IActivity currentActivity = app.getActivity();
			// Appointments are iterated, not the array form; the edited activity's appointment
			// contributes the candidate timeslot and the room performSwitches left in it.
			IRoom currentRoom = app.getRoom();
			ITimeslot currentTimeslot = app.getTimeslot();
			
			//----- some preparations -------------------------------------------------------------
			int dayia = currentTimeslot.getDay() - 1; 
			// -2 stands for no room and is only used as an index when the room is non-null.
			int ria = (currentRoom == null) ? -2 : numbRooms.getIDAsInt(currentRoom);
			int tia = numbTimeslots.getIDAsInt(currentTimeslot);
			
			//---- start teacher evaluation --------------------------------------------------------
			for (ITeacher currentTeacher : currentActivity.getTeachers()) {
				
				int j = numbTeachers.getIDAsInt(currentTeacher);
				
				//----- TO 1 --------------------------------------------------------------------------
				if (currentTeacher.getTimeslotsUndesired().contains(currentTimeslot)) {	
					
					pTeaUndesiredTimeslotPenalty[j] += EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
					teacherTotalPenalty[j] += EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
				}
				
				//----- TO 2 --------------------------------------------------------------------------
				pTeaGeneralTimeslotPenalty[j] += currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();
				teacherTotalPenalty[j] += currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();	
				
				//-------calculate weak teacher restrictions and total penalty / number of restrictions
				teacherInUse[j] = true;
				
				if(!(teacherNumberOfRestrictionsCalculated[j])){
					
					double si;
					
					if(currentTeacher.getDaysSequenced()){
						si = 1.5;
					} else {
						si = 1.0;
					}
					
					int gMD;
					
					if(
						(currentTeacher.getMaxDaysPerWeek() > 0) && 
						(currentTeacher.getMaxDaysPerWeek() <= d)
					){
						gMD = d - currentTeacher.getMaxDaysPerWeek();
					} else {
						gMD = 0;
					}
					
					// Same restriction count as in evaluate, with d as the day count and integer
					// division for the average per day.
					teacherNumberOfRestrictions[j] = 
						currentTeacher.getTimeslotsUndesired().size() +
						currentTeacher.getTimeslotsForbidden().size() +
						si * gMD * (ts / d);
					
					teacherNumberOfRestrictionsCalculated[j] = true;
				}
				
				teacherNumberOfActivities[j]++;
				
				//---- gather teacherUsedTsPerDay time slots to later get T1 and T2 -------------
				if(teacherUsedTsPerDay[2][dayia][j] == 0) {
					teacherUsedTsPerDay[0][dayia][j] = tia;
					teacherUsedTsPerDay[1][dayia][j] = tia;
				} else if(currentTimeslot.compareTo(numbTimeslots.getT(teacherUsedTsPerDay[0][dayia][j])) < 0) {
					teacherUsedTsPerDay[0][dayia][j] = tia;
				} else if(currentTimeslot.compareTo(numbTimeslots.getT(teacherUsedTsPerDay[1][dayia][j])) > 0) {
					teacherUsedTsPerDay[1][dayia][j] = tia;
				}
				
				teacherUsedTsPerDay[2][dayia][j]++;
			}
			
			//------- start room evaluation -----------------------------------------------------
			if(app.getActivity().equals(myAppointment.activity)){
			
				// For the edited activity the original-room and best-room variants each take their
				// own room's penalty, and the no-room variant takes none.
				if(currentRoom != null){
				// *** This code is executed only for the temporarily created appointment! ***
					
				//SO1
					pRoomGeneralRoomPenaltyOriginalRoom[ria] += currentRoom.getPenalty() * EvaluationFunction.Config.wRoomGeneralRoomPenalty.getValue();
				}
					
				if(bestRoom != null){	
				//SO1	
					pRoomGeneralRoomPenaltyBestRoom[bestRoomNumber] += bestRoom.getPenalty() * EvaluationFunction.Config.wRoomGeneralRoomPenalty.getValue();
				}
				
				//----- Activities other than tutorials ------------------------------------------
				if(currentRoom != null){
				
					// The free-capacity sums of the original-room and best-room variants each see
					// the edited activity in their own room; the no-room variant leaves it out.
					if(!(currentActivity.getCourse() instanceof ITutorial)){
					
						cardinalityOfROriginalRoom++;
						int courseSize = currentActivity.getCourse().getSize();
						int freeRoomCapacity = currentRoom.getCapacity() - courseSize;
						sumOfFreeRoomCapacitiesOriginalRoom += freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquareOriginalRoom += freeRoomCapacity * freeRoomCapacity;
					}
				}
				
				if(bestRoom != null){
				
					if(!(currentActivity.getCourse() instanceof ITutorial)){
					
						cardinalityOfRBestRoom++;
						int courseSize = currentActivity.getCourse().getSize();
						int freeRoomCapacity = bestRoom.getCapacity() - courseSize;
						sumOfFreeRoomCapacitiesBestRoom += freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquareBestRoom += freeRoomCapacity * freeRoomCapacity;
					}
				}
				
				//------ timeslot preset ealuation ------------------------------------------------
				if(!(currentActivity.getTimeslotsDesired().isEmpty())){
				
					// A missed desired timeslot is charged in all three variants, since it does
					// not depend on the room.
					if(!(currentActivity.getTimeslotsDesired().contains(currentTimeslot))){
					
						pPresetNotRegardedPenaltyOriginalRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyBestRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyNoRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
					}
				}
				
				//------- timeslot room ealuation ------------------------------------------------
				if(currentRoom != null){
				
					// A missed desired room is charged only in the variant whose room it is: the
					// original room here, bestRoom below, and never in the no-room variant.
					if(!(currentActivity.getRoomsDesired().isEmpty())){
					
						if(!(currentActivity.getRoomsDesired().contains(currentRoom))){
						
							pPresetNotRegardedPenaltyOriginalRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						}
					}
				}
				
				if(bestRoom != null){
				
					if(!(currentActivity.getRoomsDesired().isEmpty())){
					
						if(!(currentActivity.getRoomsDesired().contains(bestRoom))){
						
							pPresetNotRegardedPenaltyBestRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						}
					}
				}	
				
			} else {
			// *** This code is executed only for all the other appointments! ***
				
				if(currentRoom != null){
				
					//SO1
					double crPenalty = currentRoom.getPenalty() * EvaluationFunction.Config.wRoomGeneralRoomPenalty.getValue();
					// Every other appointment adds the same room penalty and free-capacity values
					// to all three variants.
					pRoomGeneralRoomPenaltyOriginalRoom[ria] += crPenalty;
					pRoomGeneralRoomPenaltyBestRoom[ria] += crPenalty;
					pRoomGeneralRoomPenaltyNoRoom[ria] += crPenalty;
					
					//----- Activities other than tutorials ------------------------------------------
					if(!(currentActivity.getCourse() instanceof ITutorial)){
			
						cardinalityOfROriginalRoom++;
						cardinalityOfRBestRoom++;
						cardinalityOfRNoRoom++;
						
						int courseSize = currentActivity.getCourse().getSize();
						int freeRoomCapacity = currentRoom.getCapacity() - courseSize;
						int freeRoomCapacitySquare = freeRoomCapacity * freeRoomCapacity;
						
						sumOfFreeRoomCapacitiesOriginalRoom += freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquareOriginalRoom += freeRoomCapacitySquare;
						
						sumOfFreeRoomCapacitiesBestRoom += freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquareBestRoom += freeRoomCapacitySquare;
						
						sumOfFreeRoomCapacitiesNoRoom += freeRoomCapacity;
						sumOfFreeRoomCapacitiesSquareNoRoom += freeRoomCapacitySquare;
					}
				}
					
				//------ timeslot preset ealuation ------------------------------------------------
				if(!(currentActivity.getTimeslotsDesired().isEmpty())){
					
					// Timeslot and room preset penalties of other activities are charged in all
					// three variants.
					if(!(currentActivity.getTimeslotsDesired().contains(currentTimeslot))){
					
						pPresetNotRegardedPenaltyOriginalRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyBestRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyNoRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
					}
				}
				
				//------- timeslot room ealuation ------------------------------------------------
				if(currentRoom != null){
				
					if(!(currentActivity.getRoomsDesired().isEmpty())){
					
						if(!(currentActivity.getRoomsDesired().contains(currentRoom))){
						
							pPresetNotRegardedPenaltyOriginalRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
							pPresetNotRegardedPenaltyBestRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
							pPresetNotRegardedPenaltyNoRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						}
					}	
				}
			}
			
			//--- Start more module evaluation -----------------------------------------------
			//----- MO 1 and Arrays for MO 2 ----------------------------------------------------	
			IModule currentModule = currentActivity.getCourse().getModule();
			int k = numbModules.getIDAsInt(currentModule);
			
			//---------- MO 1 ----------
			if((currentActivity.getCourse() instanceof IExercise) && (currentModule.getLectureActivities().size() == 1)){
				
				//get lecture activity
				IActivity theOneLectureActivityOfCurrentModule = currentModule.getLectureActivities().toArray(new IActivity[1])[0];
				// Unlike evaluate, the lecture's position comes from its appointment; an unplaced
				// lecture leaves MO1 untouched for this exercise.
				IAppointment lectureAppointment = myTimetable.getAppointment(theOneLectureActivityOfCurrentModule);
				
				if(lectureAppointment != null){
				//lecture's appointment exists
				
					if(currentTimeslot.compareTo(lectureAppointment.getTimeslot()) < 0){ moActivityArr[0][k]++; }
					else { moActivityArr[1][k]++; }
				}
			}
			
			//--- array for MO 2 ----
			if((currentActivity.getCourse() instanceof IExercise) && !(exActivityArrPerModule[dayia][k])){
				
				if(exActivityArrPerModuleData[2][k] == 0){
					exActivityArrPerModuleData[0][k] = dayia;
					exActivityArrPerModuleData[1][k] = dayia;
				} else if(dayia < exActivityArrPerModuleData[0][k]){
					exActivityArrPerModuleData[0][k] = dayia;
				} else if(dayia > exActivityArrPerModuleData[1][k]){
					exActivityArrPerModuleData[1][k] = dayia;
				}
				
				exActivityArrPerModuleData[2][k]++;
				exActivityArrPerModule[dayia][k] = true;
			}
			
			//----- Start block evaluation ----------------------------------------------------
			//-CO 7 / 8 / 9 / 10 / 11-
			boolean[] optionalBlockOfCSCInThisActivity= new boolean[sm];
			
			for(IBlock currentBlock : currentActivity.getCourse().getBlocks()){
				
				// q is the CSC id of the block's preference owner and indexes all CSC arrays
				// below.
				int q = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());
				int currentBlockSize = currentBlock.getSize();
				
				if(currentBlock.getNature() == IBlock.PF){
				// *-- blocks (mandatory) --*
					
					int v = numbManBlocksPerCSC[q].getIDAsInt(currentBlock);
					
					//Calculate number of used mandatory blocks per csc
					if(!(usedManBlockAlreadyCounted[q][v])){
						// Each used mandatory block counts once per CSC; the count is the divisor
						// of the mandatory spread.
						numberOfUsedManBlocksPerCSC[q]++;
						usedManBlockAlreadyCounted[q][v] = true;
					}

					//BO 7
					if(currentActivity.getCourse() instanceof ILecture){
						// The full term goes to the block's leaf and the per-capita part, without
						// block size, to the spread input.
						pManBlockLectureGeneralTimeslotPenalty[q][v] += currentTimeslot.getPenalty() * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

						avgPenPerCapitaOfManBlock[q][v] += currentTimeslot.getPenalty() * fracTeachersStudents * EvaluationFunction.Config.wManBlockLectureGeneralTimeslotPenalty.getValue(); // SE4
					}
					
					//---- gather manBlockUsedTsPerDayPerCSC time slots to later get T1 and T2 (csc) -------------
					if(manBlockUsedTsPerDayPerCSC[2][dayia][q][v] == 0) {
						manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
						manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					} else if(currentTimeslot.compareTo(numbTimeslots.getT(manBlockUsedTsPerDayPerCSC[0][dayia][q][v])) < 0) {
						manBlockUsedTsPerDayPerCSC[0][dayia][q][v] = tia;
					} else if(currentTimeslot.compareTo(numbTimeslots.getT(manBlockUsedTsPerDayPerCSC[1][dayia][q][v])) > 0) {
						manBlockUsedTsPerDayPerCSC[1][dayia][q][v] = tia;
					}
					
					manBlockUsedTsPerDayPerCSC[2][dayia][q][v]++;
				} else {
				// *----- blocks (optional) -----*
					
					int blModule = numbModules.getIDAsInt(currentBlock.getModule());
					int v = numbOptBlocksPerCSCPerModule[q][blModule].getIDAsInt(currentBlock);
					
					//CSCP Count the number of used optional modules
					if(!(usedOptBlockAlreadyCounted[q][blModule][v])){
						numberOfUsedOptBlocksPerCSCPerModule[q][blModule]++;
						usedOptBlockAlreadyCounted[q][blModule][v] = true;
					}
					if(!(usedOptModuleAlreadyCounted[q][blModule])){
						numberOfUsedOptModulesPerCSC[q]++;
						usedOptModuleAlreadyCounted[q][blModule] = true;
					}
					
					//BO 7
					if(currentActivity.getCourse() instanceof ILecture){
						pOptBlockLectureGeneralTimeslotPenalty[q][blModule][v] += currentTimeslot.getPenalty() * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();
						sumOfAvgPenPerCapitaOfOptBlocks[q][blModule] += currentTimeslot.getPenalty() * fracTeachersStudents * EvaluationFunction.Config.wOptBlockLectureGeneralTimeslotPenalty.getValue();
					}

					//---- gather optBlockUsedTsPerDayPerModPerCSC time slots to later get T1 and T2 (per moule per csc) -------------
					if(optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v] == 0) {
						optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
						optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					} else if(currentTimeslot.compareTo(numbTimeslots.getT(optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v])) < 0) {
						optBlockUsedTsPerDayPerModPerCSC[0][dayia][q][blModule][v] = tia;
					} else if(currentTimeslot.compareTo(numbTimeslots.getT(optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v])) > 0) {
						optBlockUsedTsPerDayPerModPerCSC[1][dayia][q][blModule][v] = tia;
					}
					
					optBlockUsedTsPerDayPerModPerCSC[2][dayia][q][blModule][v]++;
					
					//CO 11
					if(!(optionalBlockOfCSCInThisActivity[q])){
					
						optionalBlockOfCSCInThisActivity[q] = true;
						// Counted once per CSC and activity, under the module of the first
						// optional block met.
						numOfDiffAcPerTsPerOptModOfCSC[q][blModule][tia]++;
					}
				}
			}
		}
		
		//------ prepare SE 
		for(int i = 0; i < numbCSCs.size(); i++){
			Set<? extends IBlock> seBlocksOfCSC = numbCSCs.getT(i).getMandatoryCSCPreferences().getBlocks();
			
			//-----  (SE 1) -----------------------------------------------------------------------
			for(int day = 0; day < 7; day++){
				int numberOfManBlocksAtThisDay = 0;
				int theOneManBlockNum = -1;
				int theOneManBlockSize = -1;
				for(IBlock currentBlock : seBlocksOfCSC){

					int v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);
					int currentBlockSize = currentBlock.getSize();
					
					if(manBlockUsedTsPerDayPerCSC[2][day][i][v] != 0){
					//block is used at this day
						
						//-----(SE 2)-----
						//Non successional timeslots
						if(manBlockUsedTsPerDayPerCSC[0][day][i][v] != manBlockUsedTsPerDayPerCSC[1][day][i][v]){
							
							// Same gap formula as in evaluate; the tree keeps it per block in
							// addition to the per-capita sum.
							double pen = (manBlockUsedTsPerDayPerCSC[1][day][i][v] - manBlockUsedTsPerDayPerCSC[0][day][i][v] - 1) - (manBlockUsedTsPerDayPerCSC[2][day][i][v] - 2);
							pManBlockNonSuccessionalTimeslotPenalty[i][v] += pen * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();
							
							avgPenPerCapitaOfManBlock[i][v] += pen * fracTeachersStudents * EvaluationFunction.Config.wManBlockNonSuccessionalTimeslotPenalty.getValue();
						} else {
							//-----(SE 4) case 2-----	
							pManBlockSingleActivityForDayPenalty[i][v] += currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleActivityForDayPenalty.getValue();
							
							avgPenPerCapitaOfManBlock[i][v] += fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleActivityForDayPenalty.getValue();
						}
							
						theOneManBlockNum = v;
						theOneManBlockSize = currentBlockSize;
						numberOfManBlocksAtThisDay++;
					}
				}
				
				//-----(SE 3)-----
				if(numberOfManBlocksAtThisDay == 1 && seBlocksOfCSC.size() > 1){
					// The single-group penalty is booked on the one block that met on that day.
					pManBlockSingleGroupForDayPenalty[i][theOneManBlockNum] += theOneManBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleGroupForDayPenalty.getValue();
					
					avgPenPerCapitaOfManBlock[i][theOneManBlockNum] += fracTeachersStudents * EvaluationFunction.Config.wManBlockSingleGroupForDayPenalty.getValue();
				}
				
				int numberOfOptBlocksAtThisDay = 0;
				int theOneOptBlockNum = -1;
				int theOneOptBlockMod = -1;
				int theOneOptBlockSize = -1;
				int cardinalityOfOptBlocksOfCSC = 0;
				
				for(IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()){
					int a = numbModules.getIDAsInt(ocscp.getModule());
					
					for(IBlock currentBlock : ocscp.getBlocks()){
						
						cardinalityOfOptBlocksOfCSC++;
						
						int v = numbOptBlocksPerCSCPerModule[i][a].getIDAsInt(currentBlock);
						int currentBlockSize = currentBlock.getSize();
						
						if(optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] != 0){
						//SE2
							
							//-----(SE 2)-----
							//Non successional timeslots
							if(optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] != optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]){
							
								double pen = (optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v] - optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] - 1) - (optBlockUsedTsPerDayPerModPerCSC[2][day][i][a][v] - 2);
								pOptBlockNonSuccessionalTimeslotPenalty[i][a][v] += pen * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();
								
								sumOfAvgPenPerCapitaOfOptBlocks[i][a] += pen * fracTeachersStudents * EvaluationFunction.Config.wOptBlockNonSuccessionalTimeslotPenalty.getValue();
							}
								
							//-----(SE 4) case 2-----	
							if(optBlockUsedTsPerDayPerModPerCSC[0][day][i][a][v] == optBlockUsedTsPerDayPerModPerCSC[1][day][i][a][v]){
								// The single-activity penalty applies when the block's first and
								// last slot on that day are the same.
								pOptBlockSingleActivityForDayPenalty[i][a][v] += currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleActivityForDayPenalty.getValue();
								
								sumOfAvgPenPerCapitaOfOptBlocks[i][a] += fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleActivityForDayPenalty.getValue();
							}
								
							theOneOptBlockNum = v;
							theOneOptBlockMod = a;
							theOneOptBlockSize = currentBlockSize;
							numberOfOptBlocksAtThisDay++;
						}
					}
				}
				
				//-----(SE 3)-----
				if(numberOfOptBlocksAtThisDay == 1 && cardinalityOfOptBlocksOfCSC > 1){
					// Booked on the module and block of the single optional block used that day.
					pOptBlockSingleGroupForDayPenalty[i][theOneOptBlockMod][theOneOptBlockNum] += theOneOptBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
					
					sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] += fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
				}
			}	
			
			//-SE5-
			if(numberOfUsedManBlocksPerCSC[i] > 0){
			
				double sumOfAvgPenPerCapita = 0.0;
				double sumOfAvgPenPerCapitaSquare = 0.0;
				
				for(IBlock currentBlock : seBlocksOfCSC){
					
					int v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);
					sumOfAvgPenPerCapita += avgPenPerCapitaOfManBlock[i][v];
					sumOfAvgPenPerCapitaSquare += Math.pow(avgPenPerCapitaOfManBlock[i][v], 2);
				}
				
				double stdDev = Math.sqrt(
						(sumOfAvgPenPerCapitaSquare / (double)numberOfUsedManBlocksPerCSC[i]) - 
						Math.pow(sumOfAvgPenPerCapita / (double)numberOfUsedManBlocksPerCSC[i], 2)
				) * EvaluationFunction.Config.wManBlockStandardDeviationPenalty.getValue();
				
				// A NaN from rounding below zero is stored as 0.
				pManBlockStandardDeviationPenalty[i] = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
				
			} else {
				// A CSC with no used mandatory block gets no spread penalty.
				pManBlockStandardDeviationPenalty[i] = 0.0;
			}
			
			// SE5b
			if(numberOfUsedOptModulesPerCSC[i] > 0){
			
				double sumOfAvgPenPerCapitaOfModule = 0.0;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0.0;
				
				for(IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()){
					
					int a = numbModules.getIDAsInt(ocscp.getModule());
					
					// The per-module average divides by the number of used optional blocks of that
					// module. A module with none is left out.
					if (numberOfUsedOptBlocksPerCSCPerModule[i][a] == 0)
						continue;
					double frac = sumOfAvgPenPerCapitaOfOptBlocks[i][a] / (double)numberOfUsedOptBlocksPerCSCPerModule[i][a];
					sumOfAvgPenPerCapitaOfModule += frac;
					sumOfAvgPenPerCapitaOfModuleSquare += Math.pow(frac, 2);
				}
				
				double stdDev = Math.sqrt(
						(sumOfAvgPenPerCapitaOfModuleSquare / (double)numberOfUsedOptModulesPerCSC[i]) - 
						Math.pow(sumOfAvgPenPerCapitaOfModule / (double)numberOfUsedOptModulesPerCSC[i], 2)
				) * EvaluationFunction.Config.wOptBlockStandardDeviationPenalty.getValue();
				
				// The optional spread divides by the number of used modules; modules without used
				// blocks are skipped in the sums above.
				pOptBlockStandardDeviationPenalty[i] = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
				
			} else {
				pOptBlockStandardDeviationPenalty[i] = 0.0;
			}
			
			//-CO 7- (prepare)
			for(int t = 0; t < ts; t++){
				int sum = 0;
				
				for(IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()){
					int a = numbModules.getIDAsInt(ocscp.getModule());
					
					// Same pairwise product sum as in evaluate, kept per CSC for its leaf.
					pOptCSCCollisionPenalty[i] += sum * numOfDiffAcPerTsPerOptModOfCSC[i][a][t] * EvaluationFunction.Config.wOptCSCCollisionsPenalty.getValue();
					sum += numOfDiffAcPerTsPerOptModOfCSC[i][a][t];
				}
			}
		}
		
		//--- Teacher evaluation running sums
		double sumOfFPlusG = 0.0;
		double sumOfFPlusGSquare = 0.0;
		// Same weight as restrictionFactor in evaluate.
		double c = 10.0;		
		
		//-TO 3 / TO 4- (prepare)
		for(int j = 0; j < te; j++){
			
			if(teacherInUse[j]){
			// teacher is used
				
				ITeacher currentTeacher = numbTeachers.getT(j);
				numberOfUsedTeachers++;
					
				//-TO 3- (prepare)
				int firstUsedDay = -1;
				int lastUsedDay = 0;
				int numberOfUsedDays = 0;
				
				//-TO 5- (prepare)
				for(int i = 0; i < 7; i++){
					
					if(teacherUsedTsPerDay[2][i][j] != 0){
					// teacher is used this day
						
						/*---DAILY NON-SUCCESSIONAL TIMESLOTS---*/
						if(teacherUsedTsPerDay[0][i][j] != teacherUsedTsPerDay[1][i][j]){ 		// if first timeslot isn't the same as the last
							double nonSuccTsPen = teacherUsedTsPerDay[1][i][j] - teacherUsedTsPerDay[0][i][j] - 1 - (teacherUsedTsPerDay[2][i][j] - 2);
							nonSuccTsPen *= EvaluationFunction.Config.wTeaNonSuccessionalTimeslotPenalty.getValue();
							
							pTeaNonSuccessionalTimeslotPenalty[j] += nonSuccTsPen;
							teacherTotalPenalty[j] += nonSuccTsPen;
						}
						
						//-TO 3 / TO 4- (prepare)
						if(firstUsedDay == -1) { firstUsedDay = i; }
							
						lastUsedDay = i;
						numberOfUsedDays++;
					}
				}
				
				int maxDays = currentTeacher.getMaxDaysPerWeek();

				if(maxDays > 0){					
					if(maxDays < numberOfUsedDays){
						double maxDaysPen = (numberOfUsedDays - maxDays) * EvaluationFunction.Config.wTeaMaxDaysPenalty.getValue();
						
						// Assigned rather than added, since each teacher is visited once in this
						// loop.
						pTeaMaxDaysPenalty[j] = maxDaysPen;
						teacherTotalPenalty[j] += maxDaysPen;
					}
				
					if(currentTeacher.getDaysSequenced() && (firstUsedDay != lastUsedDay)){
						double seqDaysPen = (lastUsedDay - firstUsedDay - 1 - (numberOfUsedDays - 2)) * EvaluationFunction.Config.wTeaSequencedDaysPenalty.getValue();
						
						pTeaSequencedDaysPenalty[j] = seqDaysPen;
						teacherTotalPenalty[j] += seqDaysPen;
					}
				}
				
				//---get sum F+G----
				double fPlusG;
				
				// A teacher without restrictions gets f + f / h; otherwise f / r × c + f / h, as
				// in evaluate.
				if(teacherNumberOfRestrictions[j] == 0){
					fPlusG = teacherTotalPenalty[j] + (teacherTotalPenalty[j] / teacherNumberOfActivities[j]);
				} else{
					fPlusG = (teacherTotalPenalty[j] / teacherNumberOfRestrictions[j]) * c 	// f variable
							+ (teacherTotalPenalty[j] / teacherNumberOfActivities[j]);			// g variable
				}
				
				sumOfFPlusG += fPlusG;
				sumOfFPlusGSquare += Math.pow(fPlusG, 2);
			}
		}

		//-TE 3-
		double teaStdDev;
		
		if(numberOfUsedTeachers == 0) 
			teaStdDev = 0.; 
		else
			teaStdDev = Math.sqrt((sumOfFPlusGSquare / (double)numberOfUsedTeachers) - Math.pow((sumOfFPlusG / (double)numberOfUsedTeachers), 2));
		
		teaStdDev = (Double.isNaN(teaStdDev)) ? 0.0 : teaStdDev;		
		// The leaf value is the spread times the number of used teachers times its weight.
		pTeaStandardDeviationPenalty = teaStdDev * numberOfUsedTeachers * EvaluationFunction.Config.wTeaStandardDeviationPenalty.getValue();
		
		//--- Room evaluation
		
		if(cardinalityOfROriginalRoom == 0) {
			pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom = 0.0;
		} else {
			// The three free-capacity spreads differ only by where the edited activity's room
			// entered the sums.
			double stdDev = Math.sqrt(
					((double)sumOfFreeRoomCapacitiesSquareOriginalRoom / (double)cardinalityOfROriginalRoom) - 
					Math.pow((double)sumOfFreeRoomCapacitiesOriginalRoom / (double)cardinalityOfROriginalRoom, 2)
			) * EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();
			pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
		}
		
		if(cardinalityOfRBestRoom == 0) {
			pRoomFreeCapacitiesStandardDeviationPenaltyBestRoom = 0.0;
		} else {
			double stdDev = Math.sqrt(
					((double)sumOfFreeRoomCapacitiesSquareBestRoom / (double)cardinalityOfRBestRoom) - 
					Math.pow((double)sumOfFreeRoomCapacitiesBestRoom / (double)cardinalityOfRBestRoom, 2)
			) * EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();
			pRoomFreeCapacitiesStandardDeviationPenaltyBestRoom = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
		}
		
		if(cardinalityOfRNoRoom == 0){ 
			pRoomFreeCapacitiesStandardDeviationPenaltyNoRoom = 0.0;
		} else {
			double stdDev = Math.sqrt(
					((double)sumOfFreeRoomCapacitiesSquareNoRoom / (double)cardinalityOfRNoRoom) - 
					Math.pow((double)sumOfFreeRoomCapacitiesNoRoom / (double)cardinalityOfRNoRoom, 2)
			) * EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();
			pRoomFreeCapacitiesStandardDeviationPenaltyNoRoom = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
		}
		
		//-- remaining MO evaluation
		for(int a = 0; a < mo; a++){
		
			//---Calculate moActivityArr
			pModuleActivityArrangementPenalty[a] =  Math.min(moActivityArr[0][a], moActivityArr[1][a]) 
											   * EvaluationFunction.Config.wModuleActivityArrangementPenalty.getValue();
			
			//---Calculate exActivityArrPerModule
			if(exActivityArrPerModuleData[0][a] != exActivityArrPerModuleData[1][a]){
			
				// Only modules whose exercises span more than one day get a gap penalty; others
				// keep 0.
				pModuleExerciseNotSequencedPenalty[a] = (exActivityArrPerModuleData[1][a] - exActivityArrPerModuleData[0][a] 
				                                        - 1 - (exActivityArrPerModuleData[2][a] - 2)) * EvaluationFunction.Config.wModuleExerciseNotSequencedPenalty.getValue();
			}	
		}		

		//--- create the penalty trees --- 
		MultiParentMutableTreeNode totalPenaltyNodeOriginalRoom = new MultiParentMutableTreeNode();
		double totalPenaltyOriginalRoom = 0.0;
		
		MultiParentMutableTreeNode totalPenaltyNodeBestRoom = new MultiParentMutableTreeNode();
		double totalPenaltyBestRoom = 0.0;
		
		MultiParentMutableTreeNode totalPenaltyNodeNoRoom = new MultiParentMutableTreeNode();
		double totalPenaltyNoRoom = 0.0;
				
		//--- Teacher evaluation node
		MultiParentMutableTreeNode teacherPenaltiesNode = new MultiParentMutableTreeNode();
		// Teacher subtree total: every teacher's own total plus the spread leaf added after the
		// loop.
		double sumOfTeacherPenalties = 0.;		
		
		//---FOR EACH TEACHER (TO & TE)
		for(int j = 0; j < te; j++){	
			
			ITeacher teacher = numbTeachers.getT(j);
			
			MultiParentMutableTreeNode currentTeacherNode = 
				new MultiParentMutableTreeNode(teacher.getName() + " (" + String.format("%1$.2f", teacherTotalPenalty[j]) + ")");
			
			sumOfTeacherPenalties += teacherTotalPenalty[j];

			//TO 1
			MultiParentMutableTreeNode o1Node = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO1") + String.format("%1$.2f", pTeaUndesiredTimeslotPenalty[j]) + ")");
			// Leaves are marked as allowing no children.
			o1Node.setAllowsChildren(false);
			currentTeacherNode.add(o1Node);
			
			//TO 2
			MultiParentMutableTreeNode o2Node = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO2") + String.format("%1$.2f", pTeaGeneralTimeslotPenalty[j]) + ")");
			o2Node.setAllowsChildren(false);
			currentTeacherNode.add(o2Node);
			
			//TO 3
			MultiParentMutableTreeNode o3Node = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO3") + String.format("%1$.2f", pTeaNonSuccessionalTimeslotPenalty[j]) + ")");
			o3Node.setAllowsChildren(false);
			currentTeacherNode.add(o3Node);
			
			//TO 4
			MultiParentMutableTreeNode o4Node = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO4") + String.format("%1$.2f", pTeaMaxDaysPenalty[j]) + ")");
			o4Node.setAllowsChildren(false);
			currentTeacherNode.add(o4Node);
			
			//TO 5
			MultiParentMutableTreeNode o5Node = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO5") + String.format("%1$.2f", pTeaSequencedDaysPenalty[j]) + ")");
			o5Node.setAllowsChildren(false);
			currentTeacherNode.add(o5Node);
			
			// Every teacher of the project gets a node, including teachers without activities,
			// whose values are all 0.
			teacherPenaltiesNode.add(currentTeacherNode);	
		}
		
		//TE 3
		MultiParentMutableTreeNode o6Node = 
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO6") + String.format("%1$.2f", pTeaStandardDeviationPenalty) + ")");
		o6Node.setAllowsChildren(false);
		
		teacherPenaltiesNode.add(o6Node);	
		sumOfTeacherPenalties += pTeaStandardDeviationPenalty;
		// The subtree label shows the sum of all teacher totals plus the spread penalty.
		teacherPenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeTeachers") + String.format("%1$.2f", sumOfTeacherPenalties) + ")");
		
		// The same subtree and the same sum go into all three variants.
		totalPenaltyNodeOriginalRoom.add(teacherPenaltiesNode);
		totalPenaltyNodeBestRoom.add(teacherPenaltiesNode);
		totalPenaltyNodeNoRoom.add(teacherPenaltiesNode);
		
		totalPenaltyOriginalRoom += sumOfTeacherPenalties;
		totalPenaltyBestRoom += sumOfTeacherPenalties;
		totalPenaltyNoRoom += sumOfTeacherPenalties;
		
		//--- Block (and Student) evaluation node	
		MultiParentMutableTreeNode blockPenaltiesNode = new MultiParentMutableTreeNode();
		double sumOfBlockPenalties = 0.;
		
		for(int i = 0; i < sm; i++){	
			double currentCSCBlockPenalty = 0.0;
			
			MultiParentMutableTreeNode currentCSCNode = new MultiParentMutableTreeNode();
			ICSC csc = numbCSCs.getT(i);
			
			double currentManBlocksPenalty = 0.0;
			
			MultiParentMutableTreeNode currentManBlocksNode = new MultiParentMutableTreeNode();
			
			for(IBlock currentBlock : csc.getMandatoryCSCPreferences().getBlocks()){
				
				// v is the block's position in the CSC's mandatory numberation, matching the
				// indices used while collecting.
				int v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);			
				
				MultiParentMutableTreeNode currentBlockNode = new MultiParentMutableTreeNode();
				double currentBlockPenalty = 0.0;
				
				//BO 7
				MultiParentMutableTreeNode o7aNode = 
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO7a") + String.format("%1$.2f", pManBlockLectureGeneralTimeslotPenalty[i][v]) + ")");
				o7aNode.setAllowsChildren(false);
				
				currentBlockNode.add(o7aNode);
				// The block's penalty is the sum of its four category leaves.
				currentBlockPenalty += pManBlockLectureGeneralTimeslotPenalty[i][v];

				//SE2
					MultiParentMutableTreeNode o8aNode = 
						new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO8a") + String.format("%1$.2f", pManBlockNonSuccessionalTimeslotPenalty[i][v]) + ")");
					o8aNode.setAllowsChildren(false);
					
					currentBlockNode.add(o8aNode);
					currentBlockPenalty += pManBlockNonSuccessionalTimeslotPenalty[i][v];

				//SE3
				MultiParentMutableTreeNode o9aNode = 
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO9a") + String.format("%1$.2f", pManBlockSingleGroupForDayPenalty[i][v]) + ")");
				o9aNode.setAllowsChildren(false);
				
				currentBlockNode.add(o9aNode);
				currentBlockPenalty += pManBlockSingleGroupForDayPenalty[i][v];

				//SE4
				MultiParentMutableTreeNode o10aNode = 
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO10a") + String.format("%1$.2f", pManBlockSingleActivityForDayPenalty[i][v]) + ")");
				o10aNode.setAllowsChildren(false);
				
				currentBlockNode.add(o10aNode);				
				currentBlockPenalty += pManBlockSingleActivityForDayPenalty[i][v];
				
				// The block node is labelled with its number and that sum.
				currentBlockNode.setUserObject(String.format("Block #%1$d (%2$.2f)", currentBlock.getNumber(), currentBlockPenalty));
				currentManBlocksNode.add(currentBlockNode);
				
				currentManBlocksPenalty += currentBlockPenalty;
			}
			
			MultiParentMutableTreeNode o11aNode = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO11a") + String.format("%1$.2f", pManBlockStandardDeviationPenalty[i]) + ")");
			o11aNode.setAllowsChildren(false);
			
			// The spread leaf sits beside the block nodes and is added to the mandatory subtotal.
			currentManBlocksNode.add(o11aNode);	
			currentManBlocksPenalty += pManBlockStandardDeviationPenalty[i];
			
			currentManBlocksNode.setUserObject(Messages.getString("EvaluationFunction.nodeManBlocks") + String.format("%1$.2f", currentManBlocksPenalty) + ")");
			currentCSCNode.add(currentManBlocksNode);
			
			// A CSC's total is its mandatory subtotal plus its optional subtotal.
			currentCSCBlockPenalty += currentManBlocksPenalty;
			
			//----
			
			double currentOptBlocksPenalty = 0.0;
			
			MultiParentMutableTreeNode currentOptBlocksNode = new MultiParentMutableTreeNode();
			
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				
				int a = numbModules.getIDAsInt(ocscp.getModule());
				
				double currentOptModulePenalty = 0.0;
				
				MultiParentMutableTreeNode currentOptModuleNode = new MultiParentMutableTreeNode();
				
				for(IBlock currentBlock : ocscp.getBlocks()){
					
					// v indexes the block within this CSC and module, matching the collection
					// phase.
					int v = numbOptBlocksPerCSCPerModule[i][a].getIDAsInt(currentBlock);			
					
					double currentBlockPenalty = 0.0;
					
					MultiParentMutableTreeNode currentBlockNode = new MultiParentMutableTreeNode();
					
					//BO 7
					MultiParentMutableTreeNode o7bNode = 
						new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO7b") + String.format("%1$.2f", pOptBlockLectureGeneralTimeslotPenalty[i][a][v]) + ")");
					o7bNode.setAllowsChildren(false);
					
					currentBlockNode.add(o7bNode);
					currentBlockPenalty += pOptBlockLectureGeneralTimeslotPenalty[i][a][v];

					//SE2
						MultiParentMutableTreeNode o8bNode = 
							new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO8b") + String.format("%1$.2f", pOptBlockNonSuccessionalTimeslotPenalty[i][a][v]) + ")");
						o8bNode.setAllowsChildren(false);
						
						currentBlockNode.add(o8bNode);
						currentBlockPenalty += pOptBlockNonSuccessionalTimeslotPenalty[i][a][v];

					//SE3
					MultiParentMutableTreeNode o9bNode = 
						new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO9b") + String.format("%1$.2f", pOptBlockSingleGroupForDayPenalty[i][a][v]) + ")");
					o9bNode.setAllowsChildren(false);
					
					currentBlockNode.add(o9bNode);
					currentBlockPenalty += pOptBlockSingleGroupForDayPenalty[i][a][v];

					//SE4
					MultiParentMutableTreeNode o10bNode = 
						new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO10b") + String.format("%1$.2f", pOptBlockSingleActivityForDayPenalty[i][a][v]) + ")");
					o10bNode.setAllowsChildren(false);
					
					currentBlockNode.add(o10bNode);				
					currentBlockPenalty += pOptBlockSingleActivityForDayPenalty[i][a][v];
					
					currentBlockNode.setUserObject(String.format("Block #%1$d (%2$.2f)", currentBlock.getNumber(), currentBlockPenalty));
					
					currentOptModuleNode.add(currentBlockNode);
					
					// Module subtotal is the sum of its blocks; the optional spread is added once
					// per CSC after the modules.
					currentOptModulePenalty += currentBlockPenalty;
				}
				
				// The module node is labelled with the module name and its subtotal.
				currentOptModuleNode.setUserObject(ocscp.getModule().getName() + " (" + String.format("%1$.2f", currentOptModulePenalty) + ")");
				currentOptBlocksNode.add(currentOptModuleNode);
				
				currentOptBlocksPenalty += currentOptModulePenalty;
			}
			
			MultiParentMutableTreeNode o11bNode = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO11b") + String.format("%1$.2f", pOptBlockStandardDeviationPenalty[i]) + ")");
			o11bNode.setAllowsChildren(false);
			
			currentOptBlocksNode.add(o11bNode);	
			currentOptBlocksPenalty += pOptBlockStandardDeviationPenalty[i];
			
			currentOptBlocksNode.setUserObject(Messages.getString("EvaluationFunction.nodeOptionalBlocks") + String.format("%1$.2f", currentOptBlocksPenalty) + ")");
			currentCSCNode.add(currentOptBlocksNode);
			
			currentCSCBlockPenalty += currentOptBlocksPenalty;
			
			//----
			
			currentCSCNode.setUserObject(csc.getName() + " (" + String.format("%1$.2f", currentCSCBlockPenalty) + ")");
			// CSC nodes are labelled with the CSC name and their combined block penalty.
			blockPenaltiesNode.add(currentCSCNode);
			
			sumOfBlockPenalties += currentCSCBlockPenalty;
		}

		// The block subtree total is the same in all variants, so one node serves all three roots.
		blockPenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeBlocks") + String.format("%1$.2f", sumOfBlockPenalties) + ")");
		totalPenaltyNodeOriginalRoom.add(blockPenaltiesNode);
		totalPenaltyNodeBestRoom.add(blockPenaltiesNode);
		totalPenaltyNodeNoRoom.add(blockPenaltiesNode);
		
		totalPenaltyOriginalRoom += sumOfBlockPenalties;
		totalPenaltyBestRoom += sumOfBlockPenalties;
		totalPenaltyNoRoom += sumOfBlockPenalties;
		
		//--- Start Room evaluation
		
		MultiParentMutableTreeNode roomPenaltiesNodeOriginalRoom = new MultiParentMutableTreeNode();
		MultiParentMutableTreeNode roomPenaltiesNodeBestRoom = new MultiParentMutableTreeNode();
		MultiParentMutableTreeNode roomPenaltiesNodeNoRoom = new MultiParentMutableTreeNode();
		
		double sumOfRoomPenaltiesOriginalRoom = 0.;
		double sumOfRoomPenaltiesBestRoom = 0.;
		double sumOfRoomPenaltiesNoRoom = 0.;
		
		//--- FOR EACH ROOM (RO)
		double currentRoomPenaltyOriginalRoom = 0.0;
		double currentRoomPenaltyBestRoom = 0.0;
		double currentRoomPenaltyNoRoom = 0.0;
		
		//RO 1
		MultiParentMutableTreeNode o12NodeOriginalRoom = new MultiParentMutableTreeNode();
		MultiParentMutableTreeNode o12NodeBestRoom = new MultiParentMutableTreeNode();
		MultiParentMutableTreeNode o12NodeNoRoom = new MultiParentMutableTreeNode();
		
		for(int r = 0; r < numbRooms.size(); r++){
		
			IRoom room = numbRooms.getT(r);
			
			// Three leaves per room, each with that variant's general room penalty.
			MultiParentMutableTreeNode currentRoomNodeOriginalRoom = 
				new MultiParentMutableTreeNode(room.getName() + " (" + String.format("%1$.2f", pRoomGeneralRoomPenaltyOriginalRoom[r]) + ")");
			MultiParentMutableTreeNode currentRoomNodeBestRoom = 
				new MultiParentMutableTreeNode(room.getName() + " (" + String.format("%1$.2f", pRoomGeneralRoomPenaltyBestRoom[r]) + ")");
			MultiParentMutableTreeNode currentRoomNodeNoRoom = 
				new MultiParentMutableTreeNode(room.getName() + " (" + String.format("%1$.2f", pRoomGeneralRoomPenaltyNoRoom[r]) + ")");
			
			currentRoomNodeOriginalRoom.setAllowsChildren(false);
			currentRoomNodeBestRoom.setAllowsChildren(false);
			currentRoomNodeNoRoom.setAllowsChildren(false);

			o12NodeOriginalRoom.add(currentRoomNodeOriginalRoom);
			o12NodeBestRoom.add(currentRoomNodeBestRoom);
			o12NodeNoRoom.add(currentRoomNodeNoRoom);

			// The general room penalty subtotal of each variant is summed over all rooms.
			currentRoomPenaltyOriginalRoom += pRoomGeneralRoomPenaltyOriginalRoom[r];
			currentRoomPenaltyBestRoom += pRoomGeneralRoomPenaltyBestRoom[r];
			currentRoomPenaltyNoRoom += pRoomGeneralRoomPenaltyNoRoom[r];
		}
		
		// Each variant's general room node is labelled with its own subtotal.
		o12NodeOriginalRoom.setUserObject(Messages.getString("EvaluationFunction.nodeO12") + String.format("%1$.2f", currentRoomPenaltyOriginalRoom) + ")");
		o12NodeBestRoom.setUserObject(Messages.getString("EvaluationFunction.nodeO12") + String.format("%1$.2f", currentRoomPenaltyBestRoom) + ")");
		o12NodeNoRoom.setUserObject(Messages.getString("EvaluationFunction.nodeO12") + String.format("%1$.2f", currentRoomPenaltyNoRoom) + ")");
		
		roomPenaltiesNodeOriginalRoom.add(o12NodeOriginalRoom);
		roomPenaltiesNodeBestRoom.add(o12NodeBestRoom);
		roomPenaltiesNodeNoRoom.add(o12NodeNoRoom);
		
		sumOfRoomPenaltiesOriginalRoom += currentRoomPenaltyOriginalRoom;
		sumOfRoomPenaltiesBestRoom += currentRoomPenaltyBestRoom;
		sumOfRoomPenaltiesNoRoom += currentRoomPenaltyNoRoom;

		//RE 3
		MultiParentMutableTreeNode o13NodeOriginalRoom =
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO13") + String.format("%1$.2f", pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom) + ")");
		
		// The free-capacity spread leaf follows the general room node in each variant's room
		// subtree.
		roomPenaltiesNodeOriginalRoom.add(o13NodeOriginalRoom);
		o13NodeOriginalRoom.setAllowsChildren(false);
		sumOfRoomPenaltiesOriginalRoom += pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom;
		
		MultiParentMutableTreeNode o13NodeBestRoom =
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO13") + String.format("%1$.2f", pRoomFreeCapacitiesStandardDeviationPenaltyBestRoom) + ")");
		
		roomPenaltiesNodeBestRoom.add(o13NodeBestRoom);
		o13NodeBestRoom.setAllowsChildren(false);
		sumOfRoomPenaltiesBestRoom += pRoomFreeCapacitiesStandardDeviationPenaltyBestRoom;
				
		MultiParentMutableTreeNode o13NodeNoRoom =
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO13") + String.format("%1$.2f", pRoomFreeCapacitiesStandardDeviationPenaltyNoRoom) + ")");
		roomPenaltiesNodeNoRoom.add(o13NodeNoRoom);
		o13NodeNoRoom.setAllowsChildren(false);
		sumOfRoomPenaltiesNoRoom += pRoomFreeCapacitiesStandardDeviationPenaltyNoRoom;
		
		// Each variant's room subtree total is its general room penalty plus its spread.
		roomPenaltiesNodeOriginalRoom.setUserObject(Messages.getString("EvaluationFunction.nodeRooms") 
													+ String.format("%1$.2f", sumOfRoomPenaltiesOriginalRoom) + ")");
		totalPenaltyNodeOriginalRoom.add(roomPenaltiesNodeOriginalRoom);
		totalPenaltyOriginalRoom += sumOfRoomPenaltiesOriginalRoom;
		
		roomPenaltiesNodeBestRoom.setUserObject(Messages.getString("EvaluationFunction.nodeRooms") 
													+ String.format("%1$.2f", sumOfRoomPenaltiesBestRoom) + ")");
		totalPenaltyNodeBestRoom.add(roomPenaltiesNodeBestRoom);
		totalPenaltyBestRoom += sumOfRoomPenaltiesBestRoom;
		
		roomPenaltiesNodeNoRoom.setUserObject(Messages.getString("EvaluationFunction.nodeRooms") 
													+ String.format("%1$.2f", sumOfRoomPenaltiesNoRoom) + ")");
		totalPenaltyNodeNoRoom.add(roomPenaltiesNodeNoRoom);
		totalPenaltyNoRoom += sumOfRoomPenaltiesNoRoom;
		
		//--- TSC (Timeslot customization)
		MultiParentMutableTreeNode o14NodeOriginalRoom = 
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodePresetting")
					+ String.format("%1$.2f", pPresetNotRegardedPenaltyOriginalRoom) + ")");
		o14NodeOriginalRoom.setAllowsChildren(false);
		totalPenaltyNodeOriginalRoom.add(o14NodeOriginalRoom);
		totalPenaltyOriginalRoom += pPresetNotRegardedPenaltyOriginalRoom;
		
		MultiParentMutableTreeNode o14NodeBestRoom = 
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodePresetting")
					+ String.format("%1$.2f", pPresetNotRegardedPenaltyBestRoom) + ")");
		o14NodeBestRoom.setAllowsChildren(false);
		totalPenaltyNodeBestRoom.add(o14NodeBestRoom);
		totalPenaltyBestRoom += pPresetNotRegardedPenaltyBestRoom;
		
		MultiParentMutableTreeNode o14NodeNoRoom = 
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodePresetting")
					+ String.format("%1$.2f", pPresetNotRegardedPenaltyNoRoom) + ")");
		o14NodeNoRoom.setAllowsChildren(false);
		totalPenaltyNodeNoRoom.add(o14NodeNoRoom);
		totalPenaltyNoRoom += pPresetNotRegardedPenaltyNoRoom;
		
		//--- Opt Block evaluation
		//WHICH IS ALREADY CALCULATED IN THE BLOCK / STUDENTS EVALUATION ABOVE
		MultiParentMutableTreeNode optBlockCollisionPenaltiesNode = new MultiParentMutableTreeNode();
		double sumOfoptBlockCollisionPenalties = 0.;
		
		//---FOR EACH CSC (CO)
		for(int i = 0; i < numbCSCs.size(); i++){	
		
			ICSC csc = numbCSCs.getT(i);
			// One collision leaf per CSC; the subtree is the same in all variants.
			MultiParentMutableTreeNode o15Node = new MultiParentMutableTreeNode(csc.getName() + " (" + String.format("%1$.2f", pOptCSCCollisionPenalty[i]) + ")");
			o15Node.setAllowsChildren(false);
			
			optBlockCollisionPenaltiesNode.add(o15Node);	
			sumOfoptBlockCollisionPenalties += pOptCSCCollisionPenalty[i];
		}
		
		optBlockCollisionPenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeOptBlocks") + String.format("%1$.2f", sumOfoptBlockCollisionPenalties) + ")");
		totalPenaltyNodeOriginalRoom.add(optBlockCollisionPenaltiesNode);
		totalPenaltyNodeBestRoom.add(optBlockCollisionPenaltiesNode);
		totalPenaltyNodeNoRoom.add(optBlockCollisionPenaltiesNode);
		
		totalPenaltyOriginalRoom += sumOfoptBlockCollisionPenalties;
		totalPenaltyBestRoom += sumOfoptBlockCollisionPenalties;
		totalPenaltyNoRoom += sumOfoptBlockCollisionPenalties;
		
		// Teacher evaluation done previously
		//Calculate module penalties
		MultiParentMutableTreeNode modulePenaltiesNode = new MultiParentMutableTreeNode();
		double sumOfModulePenalties = 0.;
		
		//---FOR EACH MODULE (MO)
		for(int a = 0; a < mo; a++){
			// Module penalty is the arrangement term plus the exercise-gap term.
			double currentModulePenalty = 0.0;
		
			MultiParentMutableTreeNode currentModuleNode = new MultiParentMutableTreeNode();
			IModule module = numbModules.getT(a);
			//MO 1
				MultiParentMutableTreeNode o16Node =
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO16") + String.format("%1$.2f", pModuleActivityArrangementPenalty[a]) + ")");
				o16Node.setAllowsChildren(false);
				currentModuleNode.add(o16Node);
				currentModulePenalty += pModuleActivityArrangementPenalty[a];
			
			//MO 2
				MultiParentMutableTreeNode o17Node =
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO17") + String.format("%1$.2f", pModuleExerciseNotSequencedPenalty[a]) + ")");
				o17Node.setAllowsChildren(false);
				currentModuleNode.add(o17Node);
				currentModulePenalty += pModuleExerciseNotSequencedPenalty[a];
			
			currentModuleNode.setUserObject(module.getName() + " (" + String.format("%1$.2f", currentModulePenalty) + ")");
			modulePenaltiesNode.add(currentModuleNode);
			sumOfModulePenalties += currentModulePenalty;
		}
		
		modulePenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeModules") + String.format("%1$.2f", sumOfModulePenalties) + ")");
		totalPenaltyNodeOriginalRoom.add(modulePenaltiesNode);
		totalPenaltyNodeBestRoom.add(modulePenaltiesNode);
		totalPenaltyNodeNoRoom.add(modulePenaltiesNode);
		totalPenaltyOriginalRoom += sumOfModulePenalties;
		totalPenaltyBestRoom += sumOfModulePenalties;
		totalPenaltyNoRoom += sumOfModulePenalties;
		
		// Root labels show each variant's total, which is the sum of its subtree totals.
		totalPenaltyNodeOriginalRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyOriginalRoom) + ")");
		totalPenaltyNodeBestRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyBestRoom) + ")");
		totalPenaltyNodeNoRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyNoRoom) + ")");
			
		// evaluation results
		EvaluationFunctionResult efrOriginalRoom = (myAppointment.room == null) // check for myAppointment's original room
													? null											// if no room was assigned in the original appointment, return null
													: new EvaluationFunctionResult(totalPenaltyOriginalRoom, totalPenaltyNodeOriginalRoom);
		// The best-room result exists only with a bestRoom, and the no-room result always. The
		// original-room result is null whenever the appointment has no room, which includes the
		// case where performSwitches cleared it after a failed feasibility check.
		EvaluationFunctionResult efrBestRoom = (bestRoom == null) 
												? null 
												: new EvaluationFunctionResult(totalPenaltyBestRoom, totalPenaltyNodeBestRoom);
		EvaluationFunctionResult efrNoRoom = new EvaluationFunctionResult(totalPenaltyNoRoom, totalPenaltyNodeNoRoom);
		
		// Order matches the EvaluationResults constructor: best room, original room, no room.
		return new EvaluationResults(efrBestRoom, efrOriginalRoom, efrNoRoom);
	}

	/**
	 * For each candidate timeslot it places the activity there without room in the array form,
	 * runs checkValidity and, if valid, evaluate, and keeps the cheapest room that passes every
	 * room rule and is free at that slot. It then writes the timeslot and original room into the
	 * appointment object and runs the detailed feasibility check, building penalty trees when any
	 * variant passes. Results are sorted into five maps keyed by timeslot. The activity needs an
	 * entry in myTimetable and idActivity must be its id in numberations.
	 */
	private static ManualTimetableTimeslotEditingFunctionResult performSwitches(
			IActivity activity, Collection<? extends ITimeslot> timeslots,
			Collection<? extends IRoom> rooms, int idActivity) {
		// Timeslot keys: best valid room with its report, valid and forbidden placements in the
		// original room, valid and forbidden placements without room.
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionBestValidRoomResult> bestValidPlacements = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionBestValidRoomResult>();
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsForOriginalRoom = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult>();
		Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsForOriginalRoom = new HashMap<ITimeslot, IFeasibilityCheckingFunctionResult>();
		Map<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult> validPlacementsWithoutOriginalRoom = new HashMap<ITimeslot, IManualTimetableTimeslotEditingFunctionFeasibilityAndEvaluationResult>();
		Map<ITimeslot, IFeasibilityCheckingFunctionResult> forbiddenPlacementsWithoutOriginalRoom = new HashMap<ITimeslot, IFeasibilityCheckingFunctionResult>();

		// The appointment object is changed in place on every iteration and keeps the last
		// timeslot tried once the loop ends.
		MyAppointment myAppointment = myTimetable.timetable.get(activity);
		IRoom originalRoom = myAppointment.room;

		// set original room to "kein Raum"
		myTimetable.arrayTimetable[1][idActivity] = FeasibilityCheckingFunction.NO_ROOM;

		// perform switches
		ICourse course = activity.getCourse();
		// Course size for the capacity filter of non-tutorials and for the free-seat value of each
		// candidate room.
		int courseSize = course.getSize();
		IRoom lockedRoom = activity.getRoomLocked();
		Set<? extends IRoom> forbiddenRooms = activity.getRoomsForbidden();
		// Each candidate rewrites row 0 of the array form, while row 1 stays at no room
		// throughout, so checkValidity and evaluate see the activity without a room.
		for (ITimeslot timeslot : timeslots) {
			// change timeslot
			myTimetable.arrayTimetable[0][idActivity] = numberations.noTimeslots
					.getIDAsInt(timeslot);

			ValidityResult vr;

			// check all rooms for being valid (must for evaluation)
			IRoom bestValidRoom = null;
			// checkValidity fails fast; if any hard constraint breaks with the activity roomless,
			// no room is tried and bestValidRoom stays null for this timeslot.
			vr = checkValidity();
			if (vr.valid) {
				RoomEvaluationResult er = evaluate();
				// Subtracting the room-dependent part leaves the penalty that every room choice
				// shares; each room then adds its own room terms. Example: total 120 with room
				// part 20 leaves 100, and a room whose terms come to 15 scores 115.
				double totalPenaltyWithoutRoomPenaltys = er.totalPenalty
						- er.roomPenalty;
				// Starting at Double.MAX_VALUE makes the first valid room the best so far; a later
				// room must be strictly cheaper, so ties keep the earlier room in the collection
				// order.
				double minPenalty = Double.MAX_VALUE;
				for (IRoom room : rooms) {

					// These filters repeat the C13, C14 and C5 room rules, so only rooms that pass
					// them are scored.
					if ((lockedRoom != null && !lockedRoom.equals(room))
							|| (!forbiddenRooms.isEmpty()
									&& forbiddenRooms.contains(room))) {
						continue;
					}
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

					// Then the C6 forbidden resources, C8 availability, and the occupancy table
					// from checkValidity, which excludes rooms that other activities hold at this
					// timeslot.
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
							if (er.free[i] != -2) {
								sum += er.free[i];
								sumSquare += er.free[i] * er.free[i];
								r++;
							}
						}
						roomPenalty += Math.sqrt(sumSquare / (double) r
								- java.lang.Math.pow(sum / (double) r, 2.0))
								* EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty
										.getValue();

						// check if best until now
						double totalPenalty = totalPenaltyWithoutRoomPenaltys
								+ roomPenalty;
						if (totalPenalty < minPenalty) {
							minPenalty = totalPenalty;
							bestValidRoom = room;
						}
					}
				}
			}

			// The object form is updated for the detailed checks; the original room is restored
			// here on every iteration, because a failed original-room check below clears it.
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
				myAppointment.room = null;
				forbiddenPlacementsForOriginalRoom.put(timeslot,
						feasibilityResults.resultWithOriginalRoom);
			}
			if (!resultWithoutRoom) {
				forbiddenPlacementsWithoutOriginalRoom.put(timeslot,
						feasibilityResults.resultWithoutRoom);
			}
			// In debug mode a best room that fails the detailed check is treated as an internal
			// error, after its violations are printed to standard error.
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
				// The trees are built once per timeslot and shared by whichever variants passed.
				EvaluationResults evaluationResults = evaluateAndCreatePenaltyTree(
						myAppointment, bestValidRoom);

				// A best-room entry also needs the detailed check to agree, not just the fast
				// filter that chose the room.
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

		// Timeslots that failed checkValidity and every detailed variant appear only in the
		// forbidden maps.
		ManualTimetableTimeslotEditingFunctionResult result = new ManualTimetableTimeslotEditingFunctionResult(
				bestValidPlacements, validPlacementsForOriginalRoom,
				forbiddenPlacementsForOriginalRoom,
				validPlacementsWithoutOriginalRoom,
				forbiddenPlacementsWithoutOriginalRoom);
		return result;
	}

	/**
	 * Tries every room of the project for the appointment's activity at its current timeslot,
	 * using the component's own feasibility and evaluation functions on a private copy of the
	 * timetable. Valid rooms map to their evaluation, the others to their feasibility report. The
	 * copy is built without the array form, and the static myTimetable and numberations are not
	 * touched. The appointment's activity must have an appointment in the timetable, otherwise
	 * myAppointment is null.
	 */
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
		// isPreconditionFulfilled here returns true for every input, so this branch is not taken
		// with this class.
		if (!isPreconditionFulfilled(project, timetable)) {
			throw new IllegalArgumentException("Vorbedingung nicht erfüllt");
		}

		// create my timetable
		IActivity activity = appointment.getActivity();
		MyTimetable myT = new MyTimetable(project, timetable);
		MyAppointment myAppointment = myT.timetable.get(activity);

		// perform switches of rooms
		Map<IRoom, IEvaluationFunctionResult> validPlacements = new HashMap<IRoom, IEvaluationFunctionResult>();
		Map<IRoom, IFeasibilityCheckingFunctionResult> forbiddenPlacements = new HashMap<IRoom, IFeasibilityCheckingFunctionResult>();
		IAlgorithmComponent algocomp = AlgorithmComponent.getInstance();
		IFeasibilityCheckingFunction fcf = algocomp.getFeasibilityChecking();
		IEvaluationFunction ef = algocomp.getEvaluationFunction();
		for (IRoom room : project.getRooms()) {
			// Overwriting the copy's room leaves the caller's timetable unchanged; after the loop
			// the copy holds the last room tried.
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

	/**
	 * For an activity that may not be in the timetable yet: an empty appointment is put into the
	 * copy below, so performSwitches has an object to fill and the original-room variant stays
	 * empty.
	 */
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

		// Numberations first, then MyTimetable built through them, then the activity id;
		// performSwitches relies on all three and on project being current.
		numberations = new Numberations(timeslots, rooms, activities);
		myTimetable = new MyTimetable(activities, timetable, numberations);
		int idActivity = numberations.noActivities.getIDAsInt(activity);

		// create a new empty appointment for the activity
		myTimetable.timetable.put(activity, new MyAppointment(activity, null,
				null));

		return performSwitches(activity, timeslots, rooms, idActivity);
	}

	/**
	 * Uses the activity's existing appointment in the copy, whose room becomes the original-room
	 * variant.
	 */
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
		// The activity must be one of the project's course activities, or it has no id in the
		// numbering.
		int idActivity = numberations.noActivities.getIDAsInt(activity);

		return performSwitches(activity, timeslots, rooms, idActivity);
	}

	@Override
	public final String getLongDescription() {
		// Localized description text for the component.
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

	/**
	 * Accepts every project and timetable; all three public methods still consult it, so a
	 * stricter rule placed here would apply to each of them.
	 */
	@Override
	public final boolean isPreconditionFulfilled(IProject p, ITimetable t) {
		return true;
	}

	/**
	 * Carries the three penalty trees of one timeslot from evaluateAndCreatePenaltyTree to
	 * performSwitches; the best-room and original-room entries may be null.
	 */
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
	/**
	 * Carries the three feasibility reports of one timeslot; checkFeasibilityWithInformations
	 * always fills all three.
	 */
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
	 * Mutable appointment for what-if placements: performSwitches and checkForRoomSwitch overwrite
	 * its public fields directly. Only the getters and toString work; the data-management methods
	 * throw NotImplementedException.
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
			// Produces module name, course label, the localized word for event and the activity
			// number, followed by timeslot and room in parentheses; a null room or timeslot prints
			// as null.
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
	/**
	 * Editable copy of a timetable keyed by activity. The first constructor also fills
	 * arrayTimetable, a table with two rows and one column per activity: timeslot ids in row 0 and
	 * room ids in row 1. The second leaves it null and serves map lookups only.
	 */
	private static final class MyTimetable implements ITimetable {

		public int[][] arrayTimetable;
		public Map<IActivity, MyAppointment> timetable = new HashMap<IActivity, MyAppointment>();

		public MyTimetable(Collection<? extends IActivity> activities,
				ITimetable timetable, Numberations numberations) {

			// Defaults are -1 in row 0 for activities not in the timetable and -2 in row 1 for no
			// room.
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

		/**
		 * Used by checkForRoomSwitch; only the map is filled, and arrayTimetable stays null.
		 */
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
			// Read-only view over the map values; entries put into the map later, as
			// checkForTimeslotSwitch does, also show up in it.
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
			// One line per appointment, in the map's iteration order.
			for (IAppointment appointment : timetable.values()) {
				b.append(appointment.toString()).append("\n");
			}
			return b.toString();
		}
	}
	/**
	 * Bundles the timeslot, room and activity numberations with the storage they came from;
	 * checkValidity and evaluate ask the same storage for further numberations.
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
	 * This class is to deliver the information which activity has how much free capacities at which room.
	 * free holds the free seats per activity id, with -2 meaning no room. performSwitches writes
	 * into this array directly.
	 */
	private static final class RoomEvaluationResult {
		
		
		/**
		 * An int-array with the same length as the activity array. free[i] is the number of the free places in the room of activity i and free[i] is -2 if there is no room attached to this activity or the activity is a tutorial.
		 */
		public int[] free;
		
		/**
		 * The penalty of the timetable which depends just on the rooms.
		 */
		public double roomPenalty;

		/**
		 * Full penalty including roomPenalty; performSwitches subtracts the latter to get the part
		 * no room choice changes.
		 */
		public double totalPenalty;

		public RoomEvaluationResult(int[] free, double roomPenalty, double totalPenalty) {
			this.free = free;
			this.roomPenalty = roomPenalty;
			this.totalPenalty = totalPenalty;
		}
		
	}
	/**
	 * Pairs the validity flag with the room-by-timeslot occupancy table built during the check.
	 * The allocation is indexed as [room id][timeslot id]. true means the room is already occupied
	 * in that timeslot.
	 */
	private static final class ValidityResult {
		/**
		 * After a failed check this holds a single empty row, so it is read only when valid is
		 * true.
		 */
		public boolean[][] roomTimeslotAllocation;
		public boolean valid;

		public ValidityResult(boolean[][] roomTimeslotAllocation, boolean valid) {
			this.roomTimeslotAllocation = roomTimeslotAllocation;
			this.valid = valid;
		}

	}

}
