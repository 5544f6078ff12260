package de.welvelia.themis.algorithm.feasibility;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;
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
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITutorial;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManualTimetableEditingFunction implements IManualTimetableEditingFunction {

	private static final long serialVersionUID = -8383551591268045909L;

	private static MyTimetable myTimetable;

	private static Numberations numberations;

	private static IProject project;

    /**
     * Checks the whole timetable three times in one pass, once for each way of placing the edited
     * activity in myAppointment: in its own room, with no room, and in bestRoom. Each plan keeps
     * its own maps and counters. Returns the results in the order best room, own room, no room.
     */
    private static FeasibilityResults checkFeasibilityWithInformations(
            MyAppointment myAppointment, IRoom bestRoom) {
        
        /* Die Maps ordnen den Lehrveranstaltungen ihre Listen der
         * Constraintverletzungen zu. Lehrveranstaltungen, die keine
         * Verletzung besitzen, erhalten keinen Eintrag in der Map. */
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        // There is one counter per constraint. The size of 14 must cover every index used below
        // and in checkRoomConstraintsWithoutCriterionC4.
        int[] numberOfConstraintViolationsWithRoom = new int[14];
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithoutRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithoutRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        int[] numberOfConstraintViolationsWithoutRoom = new int[14];
        Map<IActivity, List<IFeasibilityConstraintViolation>> validityMapWithBestRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        Map<IActivity, List<IFeasibilityConstraintViolation>> completenessMapWithBestRoom = new HashMap<IActivity, List<IFeasibilityConstraintViolation>>();
        int[] numberOfConstraintViolationsWithBestRoom = new int[14]; 
        
		Collection<? extends IActivity> activities = project.getCourseActivities();
		Collection<? extends ITeacher> teachers = project.getTeachers();
		Collection<? extends ITimeslot> timeslots = project.getTimeslots();
		Collection<? extends IBlock> blocks = project.getBlocks();
		Collection<? extends ICSC> cscs = project.getCSC();
		Collection<? extends IRoom> rooms = project.getRooms();

		int noOfTeachers = teachers.size();
		int noOfTimeslots = timeslots.size();
		int noOfBlocks = blocks.size();
		int noOfCscs = cscs.size();
		int noOfRooms = rooms.size();
		// The week is fixed at seven days. This is the row count of dailyTeacherActivities.
		int noOfDays = 7;

		// Numerationen erstellen:
		Numberation<ITeacher> numbersTeachers = new Numberation<ITeacher>(teachers);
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
            // The edited activity can already have a pending C4 entry in validityMapWithRoom
            // before the loop reaches it. That happens when an earlier activity collided with its
            // original room and timeslot. Start from that list so the pending violation is kept.
            List<IFeasibilityConstraintViolation> validityListWithRoom = (tmp != null) ? tmp : new LinkedList<IFeasibilityConstraintViolation>();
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
            // -1 stands for an absent room or timeslot. These IDs are compared against real room
            // and timeslot IDs in the C4 branches.
            int idBestRoom = (bestRoom != null) ? numbersRooms.getIDAsInt(bestRoom) : -1; 
            int idOriginalRoom = (myAppointment.room != null) ? numbersRooms.getIDAsInt(myAppointment.room) : -1;
            int idOriginalTimeslot = (myAppointment.timeslot != null) ? numbersTimeslots.getIDAsInt(myAppointment.timeslot) : -1;
            int day = -1;
            
            // C1:
            if (appointment == null)
            {
                // C1(a)
                String noTimeslotRoomPair = Messages.getString("FeasibilityCheckingFunction.C1a");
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
                timeslot = appointment.getTimeslot();
                room = appointment.getRoom();
    
				// Every stored appointment must have a timeslot. The C2, C3 and C4 tables are
				// indexed by it.
				if (timeslot == null) // Kann nicht sein! Werde exception werfen!
					throw new IllegalArgumentException("ZP: Es ex. ein Appointment ohne Zeitfenster");
                idTimeslot = numbersTimeslots.getIDAsInt(timeslot);
                day = timeslot.getDay();
                
                // C1(b)
                String noRoom = Messages.getString("FeasibilityCheckingFunction.C1b");
                if (room == null)
                {
                    completeListWithRoom.add(new FeasibilityConstraintViolation(
                            IFeasibilityConstraintViolation.Constraint.C1, noRoom));
                    completeListWithoutRoom.add(new FeasibilityConstraintViolation(
                            IFeasibilityConstraintViolation.Constraint.C1, noRoom));
                    numberOfConstraintViolationsWithRoom[0]++;
                    numberOfConstraintViolationsWithoutRoom[0]++;
                    // In the best-room plan the edited activity is given bestRoom, so a missing
                    // room only counts there for the other activities. If bestRoom is null, this
                    // is counted just below instead.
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
					completeListWithBestRoom.add(new FeasibilityConstraintViolation(
						IFeasibilityConstraintViolation.Constraint.C1, noRoom)); 
					numberOfConstraintViolationsWithBestRoom[0]++;	
				}
            }
			// Only activities with at least one violation get an entry, so an empty map means no
			// violations of that kind.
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
				// A null locked timeslot means the activity is not locked. Only a different,
				// non-null lock causes a C11 violation.
				ITimeslot lockedTimeslot = activity.getTimeslotLocked();
				if (lockedTimeslot != null) {
					if (!lockedTimeslot.equals(timeslot)) {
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
                // Being placed in any of the activity's forbidden timeslots counts once for C12.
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
					// A maximum of 0 or less means no daily limit. In that case the teacher's
					// activities are not counted at all.
					if (maxActivitiesPerDay > 0) {
						// Days are taken to run from 1 to 7, matching noOfDays, so day 1 uses row
						// 0. A day outside that range makes the array access throw.
						dailyTeacherActivities[day - 1][idTeacher]++;
						// Only the activities beyond the limit are reported. For example, with a
						// limit of 2, the third and fourth activities on a day each add one C10
						// violation.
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
                // If the predecessor is not scheduled yet, or has no timeslot, C9 is not checked.
                if (followsToActivity != null) {
                    IAppointment followsToAppointment = myTimetable.getAppointment(followsToActivity);
                    if (followsToAppointment != null) {
                        ITimeslot followsToTimeslot = followsToAppointment.getTimeslot();
                        if (followsToTimeslot != null) {
                            // The activity must sit in the hour right after its predecessor on the
                            // same day. For example, if the predecessor is on day 2 at hour 3,
                            // this activity must be on day 2 at hour 4. Any other hour or day is a
                            // C9 violation.
                            if (((timeslot.getHour()) != (followsToTimeslot.getHour() + 1)) ||
                                 (day != followsToTimeslot.getDay())) {
                               ICourse followsToCourse = followsToActivity.getCourse();
                               String followsToCourseName = null;
                               if (followsToCourse instanceof ILecture)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.lecture");
                               else if (followsToCourse instanceof IExercise)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.exercise") +
                                       ((IExercise)followsToCourse).getNumber();
                               else if (followsToCourse instanceof ITutorial)
                                   followsToCourseName = Messages.getString("FeasibilityCheckingFunction.tutorial") +
                                       ((ITutorial)followsToCourse).getNumber();
                               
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
                Set<? extends IBlock> blocksCollection = course.getBlocks();
                for (IBlock block : blocksCollection) {
                    int idBlock = numbersBlocks.getIDAsInt(block);
                    ICSC csc = block.getCSCPreferences().getCSC();
                    
                    // C3(a):
                    if (timeslotBlockAllocation[idTimeslot][idBlock]) {
                        String messageC3a = Messages.getString("FeasibilityCheckingFunction.C3a") +
                            String.format(Messages.getString("GeneralLocalisation." + 
                                    (block.getNature() == 2 ?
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
                       
                    int idCsc = numbersCscs.getIDAsInt(csc);
                    
                    // C3(b)
                    if (block.getNature() == 2) {
                        
                        if (cscOptTimeslotAllocation[idCsc][idTimeslot]) {
                            String messageC3b1 = Messages.getString("FeasibilityCheckingFunction.C3c") +
                                String.format(Messages.getString("GeneralLocalisation." + 
                                        (block.getNature() == 2 ?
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
                        // The slot is marked even after a violation, so optional blocks placed
                        // later in this slot still see the clash.
                        cscManTimeslotAllocation[idCsc][idTimeslot] = true;
                    }
                    else {
                        // An optional block clashes with a mandatory block of the same CSC already
                        // placed in this timeslot. Clashes between two optional blocks, or between
                        // two mandatory blocks, are not reported here.
                        if (cscManTimeslotAllocation[idCsc][idTimeslot]) {
                            String messageC3b2 = Messages.getString("FeasibilityCheckingFunction.C3e") +
                            String.format(Messages.getString("GeneralLocalisation." + 
                                    (block.getNature() == 2 ?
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
                    if (room != null) { // Kann nicht null sein, wenn es keine Verletzung der Kompeltenzbedingung C1 enthaelt!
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
								List<IFeasibilityConstraintViolation> list = new LinkedList<IFeasibilityConstraintViolation>();
								list.add(new FeasibilityConstraintViolation(
										IFeasibilityConstraintViolation.Constraint.C4, messageC4));
								// Parks the violation under the edited activity, not under the
								// current activity.
								validityMapWithRoom.put(myAppointment.activity,  list);
                            }
                            numberOfConstraintViolationsWithRoom[3]++;
                        }
                        // Marked even when a violation was reported, so every later activity in
                        // the same room and timeslot is also reported.
                        roomTimeslotAllocation[idRoom][idTimeslot] = true;
                    }
                }
                else {
					// Fall der Lehrveranstaltung, die upgeplant werden soll.
					if (room != null) { // Kann nicht null sein, wenn es keine Verletzung der Kompeltenzbedingung C1 enthaelt!
						// The edited activity's own room is checked only for the own-room plan.
						// Null lists and counters tell the helper to skip the other plans. The
						// edited activity never marks roomTimeslotAllocation, so its collisions
						// are found only through the original-room and best-room branches above.
						checkRoomConstraintsWithoutCriterionC4(validityListWithRoom, null, null,
								numberOfConstraintViolationsWithRoom, null, null, activity,
								timeslot, room, course);	
					}
					// Dann fuer bestroom
					if (bestRoom != null) {
						// From here on, room refers to bestRoom, so the best-room plan's room
						// checks use the simulated placement.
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
                if (!validityListWithoutRoom.isEmpty())
                    validityMapWithoutRoom.put(activity, validityListWithoutRoom);
                if (!validityListWithBestRoom.isEmpty())
                    validityMapWithBestRoom.put(activity, validityListWithBestRoom);
            }
        }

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
        
		// The argument order must match the FeasibilityResults constructor: best room, own room,
		// no room. Completeness is passed as index 0 being 0.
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
    
	/**
	 * Holds the three results of one check: the edited activity in its best room, in its own room,
	 * and without a room.
	 */
	private static final class FeasibilityResults {
		public FeasibilityCheckingFunctionResult resultWithBestRoom;
		public FeasibilityCheckingFunctionResult resultWithOriginalRoom;
		public FeasibilityCheckingFunctionResult resultWithoutRoom;

		public FeasibilityResults(FeasibilityCheckingFunctionResult resultWithBestRoom,
            FeasibilityCheckingFunctionResult resultWithOriginalRoom,
            FeasibilityCheckingFunctionResult resultWithoutRoom) {
			this.resultWithBestRoom = resultWithBestRoom;
			this.resultWithOriginalRoom = resultWithOriginalRoom;
			this.resultWithoutRoom = resultWithoutRoom;
		}
	}
    
	/**
	 * Numberations for timeslots, rooms and activities, obtained from one NumberationStorage. Each
	 * is created on first request and reused after that.
	 */
	private static final class Numberations {
		public Numberation<ITimeslot> noTimeslots;
		public Numberation<IRoom> noRooms;
		public Numberation<IActivity> noActivities;

		public NumberationStorage numberationStorage = new NumberationStorage();

		public Numberations(Collection<? extends ITimeslot> timeslots,
				Collection<? extends IRoom> rooms, Collection<? extends IActivity> activities) {
			noTimeslots = numberationStorage.getNumberationAndCreateIfNotExists(
					ITimeslot.class, timeslots);
			noRooms = numberationStorage.getNumberationAndCreateIfNotExists(
					IRoom.class, rooms);
			noActivities = numberationStorage.getNumberationAndCreateIfNotExists(
					IActivity.class, activities);
		}
	}
}
