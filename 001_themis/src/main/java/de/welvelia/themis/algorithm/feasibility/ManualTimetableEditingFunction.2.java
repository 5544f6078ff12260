package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityConstraintViolation;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.struct.result.FeasibilityConstraintViolation;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITutorial;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ManualTimetableEditingFunction implements
		IManualTimetableEditingFunction {
	
	private static IProject project = null;
	
	private static MyTimetable myTimetable = null;
	
	private static Numberations numberations = null;
	
	/**
	 * Pairs the validity flag with the room-by-timeslot occupancy table built during the check.
	 */
	private static final class ValidityResult {
		public boolean[][] roomTimeslotAllocation = null;
		public boolean valid = false;
		
		public ValidityResult(boolean[][] roomTimeslotAllocation, boolean valid){
			this.roomTimeslotAllocation = roomTimeslotAllocation;
			this.valid = valid;
		}
	}
	
	/*
	* testet ohne criterion 4
	*/
	private static void checkRoomConstraintsWithoutCriterionC4(List<IFeasibilityConstraintViolation> validityListWithRoom, List<IFeasibilityConstraintViolation> validityListWithoutRoom, List<IFeasibilityConstraintViolation> validityListWithBestRoom, int[] numberOfConstraintViolationsWithRoom, int[] numberOfConstraintViolationsWithoutRoom, int[] numberOfConstraintViolationsWithBestRoom, IActivity activity, ITimeslot ts, IRoom r, ICourse course){
		//criterion 13
		IRoom roomLocked = activity.getRoomLocked();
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
		// Tutorials are measured by their maximum size and other courses by their size. The
		// capacity must be at least that size, and an equal value passes.
		int course_size = -1;
		if(course instanceof ITutorial){
			ITutorial courseT = (ITutorial) course;
			course_size = courseT.getMaxSize();
			// The message is built before the comparison but is only used when the room is too
			// small.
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
			
		boolean valid = true;
			
		// One forbidden resource present in the room is enough to break the rule. The message is
		// added only once, however many such resources the room has.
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
	 * Goes through the current myTimetable against the static project and stops at the first
	 * broken hard constraint. The static fields must be set before this is called.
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
		// Seven rows, one for each day of the week, counted per teacher for criterion 10.
		int[][] helpCriterium10 = new int[7][numTeachers];
		
		for (IActivity activity: activities){
			int i = numbActivity.getIDAsInt(activity);
		
			// Row 0 of arrayTimetable holds the timeslot index of activity i and row 1 holds the
			// room index. A timeslot index of -1 means the activity is not placed, so it is
			// skipped and adds nothing to any helper table.
			int j = myTimetable.arrayTimetable[0][i];
			int k = myTimetable.arrayTimetable[1][i];
		
			if(j==-1){
				continue;
			}
		
			// A room index of -2 marks an activity that has a timeslot but no usable room. Its
			// time, teacher, chain and block checks still run, but every room check below is
			// skipped for it.
			boolean badroom = (k==-2)?true:false;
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
					// Every failure returns a placeholder allocation with one empty row, not a
					// room-by-timeslot table. Callers must check valid before reading
					// roomTimeslotAllocation.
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
				// A limit of 0 or less means the teacher has no daily maximum. For example, with a
				// limit of 2, the third activity on the same day returns invalid.
				if(maxActivity>0){
					// Days are taken as 1-based here. For example, day 3 counts into row 2, so
					// getDay() must return a value from 1 to 7 or this index goes out of bounds.
					helpCriterium10[timeslotDay-1][teacherID] += 1;
					if(helpCriterium10[timeslotDay-1][teacherID] > maxActivity){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
			}
			//criterion 13/14
			IActivity followsToActivity = activity.getFollowsTo();
			if(followsToActivity!=null){
				int i2 = numbActivity.getIDAsInt(followsToActivity);
				int j2 = myTimetable.arrayTimetable[0][i2];
				if(j2!=-1){
					ITimeslot timeslot2 = numbTimeslot.getT(j2);
					// The follow-up activity must lie exactly one hour before this one on the same
					// day. For example, if it sits at hour 3 on day 2, this activity must be at
					// hour 4 on day 2. An unplaced follow-up (-1) is not checked.
					if(!(timeslot.getHour()== timeslot2.getHour()+1 &&  timeslotDay == timeslot2.getDay())){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
			}
		
			for(IBlock b:course.getBlocks()){
				int bID=numbBlock.getIDAsInt(b);
				
				//criterion 2
				if(!helpCriterium2[j][bID]){
					helpCriterium2[j][bID]=true;
				} else {
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
				//criterion 3
				int cscID = numbCSC.getIDAsInt(b.getCSCPreferences().getCSC());
				// Blocks of nature 2 mark their CSC and timeslot in the _man table, and all other
				// blocks mark the _opt table. A slot that is already marked in the opposite table
				// is rejected. Two blocks of the same kind in the same CSC and timeslot are not
				// rejected here.
				if(b.getNature() == 2){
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
					helpCriterium4[k][j]=true;
				} else return new ValidityResult(new boolean[][] {new boolean[0]},false);
				
				/*  
				 * criterion 5 & 6
				*/                          
				 if(course instanceof ITutorial){
					ITutorial tutorial = (ITutorial) course;
					if(room.getCapacity()<tutorial.getMaxSize()){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				} else {
					if(room.getCapacity()<course.getSize()){
						return new ValidityResult(new boolean[][] {new boolean[0]},false);
					}
				}
					
				if(!(room.getResources().containsAll(activity.getResourcesNeeded()))){
					return new ValidityResult(new boolean[][] {new boolean[0]},false);
				}
					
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
				
		// The table is only returned here, after every placed activity has passed. Its rows are
		// room indices and its columns are timeslot indices, both from the numberations.
		return new ValidityResult(helpCriterium4, true);
	}
}
