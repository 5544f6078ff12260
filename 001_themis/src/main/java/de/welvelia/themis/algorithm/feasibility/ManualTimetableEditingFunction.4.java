package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.algorithm.struct.MultiParentMutableTreeNode;
import de.welvelia.themis.algorithm.struct.result.EvaluationFunctionResult;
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
import de.welvelia.themis.database.interfaces.ITutorial;
import java.util.Collection;
import java.util.Set;

/**
 * Evaluation function for ManualTimetableEditing.
 */
public class ManualTimetableEditingFunction implements IManualTimetableEditingFunction {
	
	/**
	 * Holds the three totals of one evaluation: the timetable scored with the best room, with the
	 * room the temporary appointment already had, and with no room for it.
	 */
	private static final class EvaluationResults {
		public EvaluationFunctionResult resultWithBestRoom;
		public EvaluationFunctionResult resultWithOriginalRoom;
		public EvaluationFunctionResult resultWithoutRoom;
		
		public EvaluationResults(EvaluationFunctionResult resultWithBestRoom, EvaluationFunctionResult resultWithOriginalRoom,
				EvaluationFunctionResult resultWithoutRoom) {
			
			this.resultWithBestRoom = resultWithBestRoom;
			this.resultWithOriginalRoom = resultWithOriginalRoom;
			this.resultWithoutRoom = resultWithoutRoom;
		}
	}
	
	/**
	 * Static state shared by every call; it must be set before evaluateAndCreatePenaltyTree runs,
	 * and concurrent evaluations would overwrite each other.
	 */
	private static MyTimetable myTimetable; 		// timetable containing the temporarily created appointment
	private static IProject project;				// the project
	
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
	    
		Numberation<ITeacher> numbTeachers = new Numberation<ITeacher>(project.getTeachers());
		Numberation<ITimeslot> numbTimeslots = new Numberation<ITimeslot>(project.getTimeslots());
		Numberation<ICSC> numbCSCs = new Numberation<ICSC>(project.getCSC());
		Numberation<IModule> numbModules = new Numberation<IModule>(project.getModules());
		Numberation<IRoom> numbRooms = new Numberation<IRoom>(project.getRooms());
		
		// Each CSC gets its own numbering of mandatory blocks, so a block index v is only
		// meaningful together with its CSC index. The per-block arrays below are sized by the
		// largest CSC, so smaller CSCs leave trailing slots at zero.
		Numberation<IBlock>[] numbManBlocksPerCSC = new Numberation[numbCSCs.size()]; 						// numbManBlocksPerCSC[c][b] = b'th Block of CSC c
		// Only modules that a CSC has optional preferences for get a numbering here; other entries
		// stay null, so lookups must go through a block whose module has such a preference.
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
				// A second preference of the same CSC for the same module replaces the numbering
				// stored here.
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
		int d = 0;
		int sumOfFreeRoomCapacitiesOriginalRoom = 0;
		int sumOfFreeRoomCapacitiesNoRoom = 0;
		int sumOfFreeRoomCapacitiesBestRoom = 0;
		int sumOfFreeRoomCapacitiesSquareOriginalRoom = 0;
		int sumOfFreeRoomCapacitiesSquareNoRoom = 0;
		int sumOfFreeRoomCapacitiesSquareBestRoom = 0;
		double fracTeachersStudents = 0.0;
		
		//calculate number of effective days
		Collection<? extends IDay> collDays = project.getDays();
		
		// Only days with at least one timeslot count toward d, which is used for the max-days gap
		// and the per-day slot estimate.
		for(IDay day : collDays){
			if(day.getTimeslots().size() > 0){
				d++;
			}
		}
		
		// Scales the per-student block penalties by the teacher to student ratio, for example 10
		// teachers and 400 members gives 0.025. With no members or no teachers the factor falls
		// back to 1.0 so those penalties are not zeroed.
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
			IRoom currentRoom = app.getRoom();
			ITimeslot currentTimeslot = app.getTimeslot();
			
			//----- some preparations -------------------------------------------------------------
			int dayia = currentTimeslot.getDay() - 1; 
			// -2 marks an appointment without a room. Every use of ria below is guarded by
			// currentRoom != null.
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
				
				// The restriction count depends only on the teacher, so it is computed once, on
				// the first appointment met for that teacher.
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
					
					// ts / d is integer division, so 30 timeslots over 5 days gives 6 slots per
					// day. With maxDaysPerWeek 3, d 5 and sequenced days, this adds 1.5 * 2 * 6 =
					// 18 to the undesired and forbidden counts.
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
				
					// Tutorials are left out of the free-capacity spread. Free capacity is room
					// capacity minus course size and can be negative when the course is larger
					// than the room.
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
				
					if(!(currentActivity.getTimeslotsDesired().contains(currentTimeslot))){
					
						pPresetNotRegardedPenaltyOriginalRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyBestRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
						pPresetNotRegardedPenaltyNoRoom += EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
					}
				}
				
				//------- timeslot room ealuation ------------------------------------------------
				if(currentRoom != null){
				
					// The room preset is checked per variant, so the no-room variant is never
					// charged for a room preference of the temporary appointment.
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
				
				int q = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());
				int currentBlockSize = currentBlock.getSize();
				
				// Nature 2 marks a mandatory block; every other value is handled as optional.
				if(currentBlock.getNature() == 2){
				// *-- blocks (mandatory) --*
					
					int v = numbManBlocksPerCSC[q].getIDAsInt(currentBlock);
					
					//Calculate number of used mandatory blocks per csc
					if(!(usedManBlockAlreadyCounted[q][v])){
						numberOfUsedManBlocksPerCSC[q]++;
						usedManBlockAlreadyCounted[q][v] = true;
					}

					//BO 7
					if(currentActivity.getCourse() instanceof ILecture){
						pManBlockLectureGeneralTimeslotPenalty[q][v] += currentTimeslot.getPenalty() * currentBlockSize * fracTeachersStudents * EvaluationFunction.Config.wManBlockLectureGeneralTimeslotPenalty.getValue();

						// This per-capita share, without the block size, feeds the SE 5 standard
						// deviation across the mandatory blocks of a CSC.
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
						// The activity is counted under the module of its first optional block of
						// CSC q.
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
							
							// The gap count is (last - first - 1) - (count - 2), with numbering
							// indexes used as slot positions. For example, slots 2, 3 and 6 give
							// (6 - 2 - 1) - (3 - 2) = 2 free slots in between.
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
				
				// Population standard deviation as sqrt(mean of squares - square of mean). All
				// blocks are summed but the divisor is the number of used blocks, because unused
				// blocks contribute 0 to both sums. Rounding can make the radicand slightly
				// negative, and the resulting NaN is mapped to 0.
				double stdDev = Math.sqrt(
						(sumOfAvgPenPerCapitaSquare / (double)numberOfUsedManBlocksPerCSC[i]) - 
						Math.pow(sumOfAvgPenPerCapita / (double)numberOfUsedManBlocksPerCSC[i], 2)
				) * EvaluationFunction.Config.wManBlockStandardDeviationPenalty.getValue();
				
				pManBlockStandardDeviationPenalty[i] = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
				
			} else {
				pManBlockStandardDeviationPenalty[i] = 0.0;
			}
			
			// SE5b
			if(numberOfUsedOptModulesPerCSC[i] > 0){
			
				double sumOfAvgPenPerCapitaOfModule = 0.0;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0.0;
				
				for(IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()){
					
					int a = numbModules.getIDAsInt(ocscp.getModule());
					
					// The per-module average divides by the number of used optional blocks of that
					// module. A module with none gives 0/0 = NaN, which propagates into stdDev and
					// is then mapped to 0.
					double frac = sumOfAvgPenPerCapitaOfOptBlocks[i][a] / (double)numberOfUsedOptBlocksPerCSCPerModule[i][a];
					sumOfAvgPenPerCapitaOfModule += frac;
					sumOfAvgPenPerCapitaOfModuleSquare += Math.pow(frac, 2);
				}
				
				double stdDev = Math.sqrt(
						(sumOfAvgPenPerCapitaOfModuleSquare / (double)numberOfUsedOptModulesPerCSC[i]) - 
						Math.pow(sumOfAvgPenPerCapitaOfModule / (double)numberOfUsedOptModulesPerCSC[i], 2)
				) * EvaluationFunction.Config.wOptBlockStandardDeviationPenalty.getValue();
				
				pOptBlockStandardDeviationPenalty[i] = (Double.isNaN(stdDev)) ? 0.0 : stdDev;
				
			} else {
				pOptBlockStandardDeviationPenalty[i] = 0.0;
			}
			
			//-CO 7- (prepare)
			for(int t = 0; t < ts; t++){
				int sum = 0;
				
				for(IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()){
					int a = numbModules.getIDAsInt(ocscp.getModule());
					
					// Adding sum * count before sum grows counts every pair of modules meeting in
					// the same slot once. For example, counts 1, 2 and 1 give 0 + 1*2 + 3*1 = 5,
					// which equals 1*2 + 1*1 + 2*1.
					pOptCSCCollisionPenalty[i] += sum * numOfDiffAcPerTsPerOptModOfCSC[i][a][t] * EvaluationFunction.Config.wOptCSCCollisionsPenalty.getValue();
					sum += numOfDiffAcPerTsPerOptModOfCSC[i][a][t];
				}
			}
		}
		
		//--- Teacher evaluation running sums
		double sumOfFPlusG = 0.0;
		double sumOfFPlusGSquare = 0.0;
		// Weight of the per-restriction part f relative to the per-activity part g.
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
							// Same gap formula as for blocks, applied to a teacher's slots on one
							// day.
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

				// A maxDaysPerWeek of 0 or less means no limit, and it also disables the
				// sequenced-days penalty.
				if(maxDays > 0){					
					if(maxDays < numberOfUsedDays){
						double maxDaysPen = (numberOfUsedDays - maxDays) * EvaluationFunction.Config.wTeaMaxDaysPenalty.getValue();
						
						pTeaMaxDaysPenalty[j] = maxDaysPen;
						teacherTotalPenalty[j] += maxDaysPen;
					}
				
					if(currentTeacher.getDaysSequenced() && (firstUsedDay != lastUsedDay)){
						// Counts the empty days between the first and last working day. For
						// example, days 0, 1 and 4 give (4 - 0 - 1) - (3 - 2) = 2.
						double seqDaysPen = (lastUsedDay - firstUsedDay - 1 - (numberOfUsedDays - 2)) * EvaluationFunction.Config.wTeaSequencedDaysPenalty.getValue();
						
						pTeaSequencedDaysPenalty[j] = seqDaysPen;
						teacherTotalPenalty[j] += seqDaysPen;
					}
				}
				
				//---get sum F+G----
				double fPlusG;
				
				// A teacher without restrictions drops the division by restrictions and uses the
				// plain total in its place. teacherNumberOfActivities[j] is at least 1 here
				// because teacherInUse[j] is true.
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
		// The spread across teachers is multiplied by the number of used teachers, so it grows
		// with staff size.
		pTeaStandardDeviationPenalty = teaStdDev * numberOfUsedTeachers * EvaluationFunction.Config.wTeaStandardDeviationPenalty.getValue();
		
		//--- Room evaluation
		
		if(cardinalityOfROriginalRoom == 0) {
			pRoomFreeCapacitiesStandardDeviationPenaltyOriginalRoom = 0.0;
		} else {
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
			
			teacherPenaltiesNode.add(currentTeacherNode);	
		}
		
		//TE 3
		MultiParentMutableTreeNode o6Node = 
			new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO6") + String.format("%1$.2f", pTeaStandardDeviationPenalty) + ")");
		o6Node.setAllowsChildren(false);
		
		teacherPenaltiesNode.add(o6Node);	
		sumOfTeacherPenalties += pTeaStandardDeviationPenalty;
		teacherPenaltiesNode.setUserObject(Messages.getString("EvaluationFunction.nodeTeachers") + String.format("%1$.2f", sumOfTeacherPenalties) + ")");
		
		// The same node object goes into all three trees, which MultiParentMutableTreeNode allows.
		// The teacher sum is therefore identical in every variant.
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
				
				int v = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);			
				
				MultiParentMutableTreeNode currentBlockNode = new MultiParentMutableTreeNode();
				double currentBlockPenalty = 0.0;
				
				//BO 7
				MultiParentMutableTreeNode o7aNode = 
					new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO7a") + String.format("%1$.2f", pManBlockLectureGeneralTimeslotPenalty[i][v]) + ")");
				o7aNode.setAllowsChildren(false);
				
				currentBlockNode.add(o7aNode);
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
				
				currentBlockNode.setUserObject(String.format("Block #%1$d (%2$.2f)", currentBlock.getNumber(), currentBlockPenalty));
				currentManBlocksNode.add(currentBlockNode);
				
				currentManBlocksPenalty += currentBlockPenalty;
			}
			
			MultiParentMutableTreeNode o11aNode = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO11a") + String.format("%1$.2f", pManBlockStandardDeviationPenalty[i]) + ")");
			o11aNode.setAllowsChildren(false);
			
			currentManBlocksNode.add(o11aNode);	
			currentManBlocksPenalty += pManBlockStandardDeviationPenalty[i];
			
			currentManBlocksNode.setUserObject(Messages.getString("EvaluationFunction.nodeManBlocks") + String.format("%1$.2f", currentManBlocksPenalty) + ")");
			currentCSCNode.add(currentManBlocksNode);
			
			currentCSCBlockPenalty += currentManBlocksPenalty;
			
			//----
			
			double currentOptBlocksPenalty = 0.0;
			
			MultiParentMutableTreeNode currentOptBlocksNode = new MultiParentMutableTreeNode();
			
			for(IOptionalCSCPreferences ocscp : csc.getOptionalCSCPreferences()){
				
				int a = numbModules.getIDAsInt(ocscp.getModule());
				
				double currentOptModulePenalty = 0.0;
				
				MultiParentMutableTreeNode currentOptModuleNode = new MultiParentMutableTreeNode();
				
				for(IBlock currentBlock : ocscp.getBlocks()){
					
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
					
					currentOptModulePenalty += currentBlockPenalty;
				}
				
				currentOptModuleNode.setUserObject(ocscp.getModule().getName() + " (" + String.format("%1$.2f", currentOptModulePenalty) + ")");
				currentOptBlocksNode.add(currentOptModuleNode);
				
				currentOptBlocksPenalty += currentOptModulePenalty;
			}
			
			MultiParentMutableTreeNode o11bNode = 
				new MultiParentMutableTreeNode(Messages.getString("EvaluationFunction.nodeO11b") + String.format("%1$.2f", pOptBlockStandardDeviationPenalty[i]) + ")");
			o11bNode.setAllowsChildren(false);
			
			currentOptBlocksNode.add(o11bNode);	
			currentOptBlocksPenalty += pOptBlockStandardDeviationPenalty[i];
			
			currentOptBlocksNode.setUserObject(Messages.getString("EvaluationFunction.nodeOptBlocks") + String.format("%1$.2f", currentOptBlocksPenalty) + ")");
			currentCSCNode.add(currentOptBlocksNode);
			
			currentCSCBlockPenalty += currentOptBlocksPenalty;
			
			//----
			
			currentCSCNode.setUserObject(csc.getName() + " (" + String.format("%1$.2f", currentCSCBlockPenalty) + ")");
			blockPenaltiesNode.add(currentCSCNode);
			
			sumOfBlockPenalties += currentCSCBlockPenalty;
		}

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

			currentRoomPenaltyOriginalRoom += pRoomGeneralRoomPenaltyOriginalRoom[r];
			currentRoomPenaltyBestRoom += pRoomGeneralRoomPenaltyBestRoom[r];
			currentRoomPenaltyNoRoom += pRoomGeneralRoomPenaltyNoRoom[r];
		}
		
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
		
		totalPenaltyNodeOriginalRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyOriginalRoom) + ")");
		totalPenaltyNodeBestRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyBestRoom) + ")");
		totalPenaltyNodeNoRoom.setUserObject(Messages.getString("EvaluationFunction.nodeTotal") + String.format("%1$.2f", totalPenaltyNoRoom) + ")");
			
		// evaluation results
		EvaluationFunctionResult efrOriginalRoom = (myAppointment.room == null) // check for myAppointment's original room
													? null											// if no room was assigned in the original appointment, return null
													: new EvaluationFunctionResult(totalPenaltyOriginalRoom, totalPenaltyNodeOriginalRoom);
		EvaluationFunctionResult efrBestRoom = (bestRoom == null) 
												? null 
												: new EvaluationFunctionResult(totalPenaltyBestRoom, totalPenaltyNodeBestRoom);
		EvaluationFunctionResult efrNoRoom = new EvaluationFunctionResult(totalPenaltyNoRoom, totalPenaltyNodeNoRoom);
		
		return new EvaluationResults(efrBestRoom, efrOriginalRoom, efrNoRoom);
	}

}
