package de.welvelia.themis.algorithm.feasibility;

import de.welvelia.themis.algorithm.AlgorithmComponent;
import de.welvelia.themis.algorithm.evaluation.EvaluationFunction;
import de.welvelia.themis.algorithm.interfaces.feasibility.IManualTimetableEditingFunction;
import de.welvelia.themis.algorithm.numbering.Numberation;
import de.welvelia.themis.database.interfaces.IActivity;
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
 * Class to evaluate the planning.
 * 
 */
public class ManualTimetableEditingFunction implements IManualTimetableEditingFunction {
	
	
	/**
	 * This class is to deliver the information which activity has how much free capacities at which room.
	 * 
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
		 * Sum of all penalty parts, including roomPenalty.
		 */
		public double totalPenalty;

		public RoomEvaluationResult(int[] free, double roomPenalty, double totalPenalty) {
			this.free = free;
			this.roomPenalty = roomPenalty;
			this.totalPenalty = totalPenalty;
		}
		
	}

	private static MyTimetable myTimetable;

	private static Numberations numberations;

	private static IProject project;

	/**
	 * Computes the full timetable penalty from the static timetable, numberations and project,
	 * which must be set before the call. The result holds free seats per activity, the room part
	 * of the penalty and the total penalty.
	 */
	private static RoomEvaluationResult evaluate() {
		int maxCardinalityOfSeBlocks = 0;
		int maxCardinalityOfSeOptBlocks = 0;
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
			if (currentNumbManBlocks.size() > maxCardinalityOfSeBlocks) {
				maxCardinalityOfSeBlocks = currentNumbManBlocks.size();
			}

			Collection<? extends IOptionalCSCPreferences> ocscpList = currentCSC.getOptionalCSCPreferences();
			for (IOptionalCSCPreferences ocscp : ocscpList) {
				Numberation<IBlock> currentNumbOptBlocks = new Numberation<IBlock>(ocscp.getBlocks());
				numbOptBlocksPerCSCPerModule[i][numbModules.getIDAsInt(ocscp.getModule())] = currentNumbOptBlocks;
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

		int cardinalityOfR = 0;
		int numberOfUsedTeachers = 0;
		int nonEmptyDayCount = 0;
		int sumOfFreeRoomCapacities = 0;
		int sumOfFreeRoomCapacitiesSquare = 0;

		double totalPenalty = 0;
		double fracTeachersStudents = 0;
		
		int[] free = new int[project.getCourseActivities().size()];
		double roomPenalty = 0;

		Collection<? extends IDay> collDays = project.getDays();	
		for (IDay day : collDays) {
			if (day.getTimeslots().size() > 0) {
				nonEmptyDayCount++;
			}
		}
				
		// Teachers per student scales all block penalties. Without members or teachers the factor
		// is 1 so block penalties still count.
		if (members > 0 && teacherCount > 0) {
			fracTeachersStudents = (double) teacherCount / members;
		} else {
			fracTeachersStudents = 1;
		}
		
		// An empty timetable returns zero penalties before the main loop uses arrayTimetable[1].
		if (myTimetable.arrayTimetable[0].length == 0) {
			return new RoomEvaluationResult(new int[0], 0, 0);
		}
		
		for (int actNum = 0; actNum < myTimetable.arrayTimetable[0].length; actNum++) {
			// -1 in row 0 marks an unscheduled activity. It gets no penalty and keeps free = 0,
			// not -2.
			if (myTimetable.arrayTimetable[0][actNum] != -1) {
				IActivity currentActivity = numbActivities.getT(actNum);
				// -2 in row 1 marks an activity without a room. It takes no room penalties and
				// gets free = -2.
				IRoom currentRoom = (myTimetable.arrayTimetable[1][actNum] == -2) ? null : numbRooms.getT(myTimetable.arrayTimetable[1][actNum]);
				ITimeslot currentTimeslot = numbTimeslots.getT(myTimetable.arrayTimetable[0][actNum]);

				// Days are numbered from 1. Arrays sized 7 assume values 1 to 7; larger days go
				// out of bounds.
				int dayIndex = currentTimeslot.getDay() - 1;
				int timeslotIndex = myTimetable.arrayTimetable[0][actNum];

				//Lehrer-Auswertung; Einträge in die Lehrer-Arrays und -Variablen
				for (ITeacher currentTeacher : currentActivity.getTeachers()) {
					int teacherIndex = numbTeachers.getIDAsInt(currentTeacher);

					if (currentTeacher.getTimeslotsUndesired().contains(currentTimeslot)) {
						teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
						totalPenalty = totalPenalty + EvaluationFunction.Config.wTeaUndesiredTimeslotPenalty.getValue();
					}
					teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();
					totalPenalty = totalPenalty + currentTimeslot.getPenalty() * EvaluationFunction.Config.wTeaGeneralTimeslotPenalty.getValue();

					teacherInUse[teacherIndex] = true;

					// Restrictions depend only on the teacher, so they are computed on the
					// teacher's first activity only.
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
						// ED stays 0 if no maximum is set or the maximum is larger than the number
						// of days that have timeslots.
						if (currentTeacher.getMaxDaysPerWeek() > 0 && currentTeacher.getMaxDaysPerWeek() <= nonEmptyDayCount) { //Ist ein maxDays gesetzt und größer null und kleiner/gleich der Zahl der Tage mit Timeslots?
							ED = nonEmptyDayCount - currentTeacher.getMaxDaysPerWeek(); //Bestimmung der tatsächlichen Tageszahl, die überschritten wird
						} else {
							ED = 0;
						}

						// Restrictions for the teacher: undesired plus forbidden slots, plus the
						// average slots of the days beyond the maximum, weighted by 1.5 for
						// sequenced days. timeslotCount / nonEmptyDayCount is integer division, so
						// 25 slots on 4 days counts as 6. If no day has timeslots, the division
						// throws.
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
					double penalty = currentRoom.getPenalty() * EvaluationFunction.Config.wRoomGeneralRoomPenalty.getValue();
					totalPenalty = totalPenalty + penalty;
					roomPenalty = roomPenalty + penalty;
				}
				
				//Raum-Auswertung, zweiter Teil
				if (currentRoom != null) {
					// Tutorien werden bei der Auswertung der freien Raumkapazitäten nicht berücksichtigt
					if (!((currentActivity.getCourse()) instanceof ITutorial)) {
						cardinalityOfR++;

						int courseSize = currentActivity.getCourse().getSize();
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
					totalPenalty = totalPenalty + EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
				}

				// Bestraftung wegen voreingestelltem Raum nicht beachtet
				if (currentRoom != null && !currentActivity.getRoomsDesired().isEmpty() && !currentActivity.getRoomsDesired().contains(currentRoom)) {
					double penalty = EvaluationFunction.Config.wPresetNotRegardedPenalty.getValue();
					totalPenalty = totalPenalty + penalty;
					roomPenalty = roomPenalty + penalty;
				}

				// Vergleich, ob die Übung vor oder nach der Vorlesung liegt
				IModule currentModule = ((currentActivity.getCourse()).getModule());
				int moduleIndex = numbModules.getIDAsInt(currentModule);

				// Exercise-lecture order is only judged for modules with exactly one lecture
				// activity, and only when that lecture is scheduled (slot not -1).
				if ((currentActivity.getCourse()) instanceof IExercise && (currentModule.getLectureActivities()).size() == 1) {
					IActivity theOneLectureActivityOfCurrentModule = ((IActivity) (currentModule.getLectureActivities()).toArray()[0]);
					int lectureNum = numbActivities.getIDAsInt(theOneLectureActivityOfCurrentModule);
					if (myTimetable.arrayTimetable[0][lectureNum] != -1) {
						if (currentTimeslot.compareTo(numbTimeslots.getT(myTimetable.arrayTimetable[0][lectureNum])) < 0) {
							moActivityArr[0][moduleIndex]++; //Übung kommt VOR der Vorlesung, wenn der Übungs-Timeslot vor dem Vorlesungs-Timeslot liegt
						} else {
							moActivityArr[1][moduleIndex]++; //Übung kommt sonst NACH der Vorlesung
						}
					}
				}

				// Vergleich ob succ oder non succ
				if ((currentActivity.getCourse()) instanceof IExercise && !exActivityArrPerModule[dayIndex][moduleIndex]) {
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

				boolean[] optionalBlockOfCSCInThisActivity = new boolean[cscCount];

				for (IBlock currentBlock : currentActivity.getCourse().getBlocks()) {

					int cscIndex = numbCSCs.getIDAsInt(currentBlock.getCSCPreferences().getCSC());

					int currentBlockSize = currentBlock.getSize();

					// Nature 2 marks mandatory blocks; any other value is handled as optional and
					// needs an entry in the optional numberation for its CSC and module.
					if (currentBlock.getNature() == 2) { // Eintragen in die Manadtory-Arrays und -Variablen

						int blockIndex = numbManBlocksPerCSC[cscIndex].getIDAsInt(currentBlock);

						if (!usedManBlockAlreadyCounted[cscIndex][blockIndex]) {
							numberOfUsedManBlocksPerCSC[cscIndex]++;
							usedManBlockAlreadyCounted[cscIndex][blockIndex] = true;
						}
						if ((currentActivity.getCourse()) instanceof ILecture) {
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

						int blockIndex = numbOptBlocksPerCSCPerModule[cscIndex][blModule].getIDAsInt(currentBlock);

						if (!usedOptBlockAlreadyCounted[cscIndex][blModule][blockIndex]) {
							numberOfUsedOptBlocksPerCSCPerModule[cscIndex][blModule]++;
							usedOptBlockAlreadyCounted[cscIndex][blModule][blockIndex] = true;
						}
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
							// Each activity is counted once per CSC per slot. A second optional
							// block of the same CSC in this activity does not add to the collision
							// counts, even if it belongs to another module.
							optionalBlockOfCSCInThisActivity[cscIndex] = true; // Pro CSC wird jede Aktivität nur einmal gezählt
							numOfDiffAcPerTsPerOptModOfCSC[cscIndex][blModule][timeslotIndex]++;
						}
					}
				}
			}
		}
		
		//Block-Auswertung
		for (int i = 0; i < numbCSCs.size(); i++) {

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

							// Gap formula for a block on one day: (last - first - 1) counts the
							// slots strictly between the first and last used ones, and (count - 2)
							// removes the slots actually used in between. Example: slots 3, 5, 6
							// give 6 - 3 - 1 - (3 - 2) = 1 empty slot. This relies on timeslot
							// numbers being consecutive within a day.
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

				// A lone block on a day is only penalised if the CSC has more than one mandatory
				// block, so single-block CSCs are not charged every day.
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
				// Same rule for optional blocks, measured over all optional blocks of the CSC
				// across its modules.
				if (numberOfOptBlocksAtThisDay == 1 && cardinalityOfOptBlocksOfCSC > 1) {
					totalPenalty = totalPenalty + theOneOptBlockSize * fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
					sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] = sumOfAvgPenPerCapitaOfOptBlocks[i][theOneOptBlockMod] + fracTeachersStudents * EvaluationFunction.Config.wOptBlockSingleGroupForDayPenalty.getValue();
				}
			}

			if (numberOfUsedManBlocksPerCSC[i] > 0) {

				double sumOfAvgPenPerCapita = 0;
				double sumOfAvgPenPerCapitaSquare = 0;
				for (IBlock currentBlock : seBlocksOfCSC) {

					int blockIndex = numbManBlocksPerCSC[i].getIDAsInt(currentBlock);

					sumOfAvgPenPerCapita = sumOfAvgPenPerCapita + avgPenPerCapitaOfManBlock[i][blockIndex];
					sumOfAvgPenPerCapitaSquare = sumOfAvgPenPerCapitaSquare + Math.pow(avgPenPerCapitaOfManBlock[i][blockIndex], 2);
				}
				double stdDev; // AvgPenPerCapita-Standardabweichung für das aktuelle CSC
				// Population standard deviation: sqrt(mean of squares - square of mean). Example:
				// values 1 and 3 give sqrt(5 - 4) = 1. Rounding can push the radicand slightly
				// below zero, which gives NaN and is treated as 0 below.
				stdDev = Math.sqrt(sumOfAvgPenPerCapitaSquare / (double) numberOfUsedManBlocksPerCSC[i] - Math.pow(sumOfAvgPenPerCapita / (double) numberOfUsedManBlocksPerCSC[i], 2)) * EvaluationFunction.Config.wManBlockStandardDeviationPenalty.getValue();
				totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			}

			if (numberOfUsedOptModulesPerCSC[i] > 0) {

				double sumOfAvgPenPerCapitaOfModule = 0;
				double sumOfAvgPenPerCapitaOfModuleSquare = 0;
				for (IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {

					int moduleIndex = numbModules.getIDAsInt(ocscp.getModule());

					// Mean penalty per capita over the used optional blocks of this module. If the
					// CSC used no block of this module, this is 0/0 = NaN, which then makes stdDev
					// NaN and drops the whole module term.
					double frac = sumOfAvgPenPerCapitaOfOptBlocks[i][moduleIndex] / (double) numberOfUsedOptBlocksPerCSCPerModule[i][moduleIndex];
					sumOfAvgPenPerCapitaOfModule = sumOfAvgPenPerCapitaOfModule + frac;
					sumOfAvgPenPerCapitaOfModuleSquare = sumOfAvgPenPerCapitaOfModuleSquare + Math.pow(frac, 2);

				}

				// avgPenPerCapitaOfModule
				double stdDev = Math.sqrt(sumOfAvgPenPerCapitaOfModuleSquare / (double) numberOfUsedOptModulesPerCSC[i] - Math.pow(sumOfAvgPenPerCapitaOfModule / (double) numberOfUsedOptModulesPerCSC[i], 2)) * EvaluationFunction.Config.wOptBlockStandardDeviationPenalty.getValue();
				totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			}

			for (int timeslotIndex = 0; timeslotIndex < timeslotCount; timeslotIndex++) { //Für jeden Timeslot...
				int sum = 0;
				for (IOptionalCSCPreferences ocscp : numbCSCs.getT(i).getOptionalCSCPreferences()) {

					int moduleIndex = numbModules.getIDAsInt(ocscp.getModule());
					
					// sum holds the activities of the earlier modules in this slot, so every pair
					// of activities of different optional modules in the same slot adds one
					// collision. Example: counts 2, 1, 3 give 0*2 + 2*1 + 3*3 = 11 collisions.
					totalPenalty = totalPenalty + sum * numOfDiffAcPerTsPerOptModOfCSC[i][moduleIndex][timeslotIndex] * EvaluationFunction.Config.wOptCSCCollisionsPenalty.getValue();
					
					sum = sum + numOfDiffAcPerTsPerOptModOfCSC[i][moduleIndex][timeslotIndex];
				}
			}
		}
		
		/*Abarbeiten der Lehrer-Variabeln */
		double sumOfFPlusG = 0;
		double sumOfFPlusGSquare = 0;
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

							// Same gap count as for blocks, per teacher and day. Example: slots 2
							// and 7 give 7 - 2 - 1 - 0 = 4 free slots between the two lessons. A
							// teacher with two activities in the same slot makes first equal last,
							// so no gap is charged.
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
					if (maxDays < numberOfUsedDays) {

						//Berechnung der maxDays-Strafe, falls ein Maximum gesetzt wurde und es von numberOfUsedDays überschritten wird
						double maxDaysPen = (numberOfUsedDays - maxDays) * EvaluationFunction.Config.wTeaMaxDaysPenalty.getValue();
						teacherTotalPenalty[teacherIndex] = teacherTotalPenalty[teacherIndex] + maxDaysPen;
						totalPenalty = totalPenalty + maxDaysPen;
					}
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
				// Without restrictions the term is f + f/h, otherwise (f/r)*10 + f/h. h is at
				// least 1 because teacherInUse is only set together with an activity count.
				if (teacherNumberOfRestrictions[teacherIndex] == 0) {

					//fPlusG = f + f / h
					fPlusG = teacherTotalPenalty[teacherIndex] + teacherTotalPenalty[teacherIndex] / ((double) teacherNumberOfActivities[teacherIndex]);
				} else {

					//fPlusG = (f / r) * restrictionFactor + f / h
					fPlusG = ((double) teacherTotalPenalty[teacherIndex] / teacherNumberOfRestrictions[teacherIndex]) * restrictionFactor + ((double) teacherTotalPenalty[teacherIndex] / (double) teacherNumberOfActivities[teacherIndex]);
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
			teaStdDev = Math.sqrt((double) (sumOfFPlusGSquare / (double) numberOfUsedTeachers - Math.pow((sumOfFPlusG / (double) numberOfUsedTeachers), 2)));
		}
		
		teaStdDev = (Double.isNaN(teaStdDev)) ? 0: teaStdDev; // Double.NaN wird wie 0 behandelt
		
		// The teacher deviation is multiplied by the number of teachers in use, so larger staffs
		// weigh more.
		totalPenalty = totalPenalty + teaStdDev * numberOfUsedTeachers * EvaluationFunction.Config.wTeaStandardDeviationPenalty.getValue();

		//Berechnungen aus dem Bereich: Räume
		if (cardinalityOfR == 0) {
			totalPenalty = totalPenalty + 0;
		} else {
			double stdDev;
			// Deviation of free seats over non-tutorial activities with a room; it adds to both
			// the total and the room penalty.
			stdDev = Math.sqrt((double) sumOfFreeRoomCapacitiesSquare / (double) cardinalityOfR - Math.pow((double) sumOfFreeRoomCapacities / (double) cardinalityOfR, 2)) * EvaluationFunction.Config.wRoomFreeCapacitiyStandardDeviationPenalty.getValue();
			totalPenalty = totalPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
			roomPenalty = roomPenalty + ((Double.isNaN(stdDev)) ? 0 : stdDev); // Double.NaN wird wie 0 behandelt
		}

		for (int moduleIndex = 0; moduleIndex < moduleCount; moduleIndex++) {

			// The minority side of the order counts. Example: 3 exercises after and 1 before the
			// lecture give a penalty of 1 times the weight.
			totalPenalty = totalPenalty + Math.min(moActivityArr[0][moduleIndex], moActivityArr[1][moduleIndex]) * EvaluationFunction.Config.wModuleActivityArrangementPenalty.getValue();

			if (exActivityArrPerModuleData[0][moduleIndex] != exActivityArrPerModuleData[1][moduleIndex]) {
				// Exercises of a module are counted once per day, so this is the number of free
				// days between the first and last exercise day. Modules with exercises on a single
				// day, or with none, have first equal to last and get nothing.
				totalPenalty = totalPenalty + (exActivityArrPerModuleData[1][moduleIndex] - exActivityArrPerModuleData[0][moduleIndex] - 1 - (exActivityArrPerModuleData[2][moduleIndex] - 2)) * EvaluationFunction.Config.wModuleExerciseNotSequencedPenalty.getValue();
			}

		}
		
		// The negative check only runs in debug mode; otherwise a negative total is returned
		// unchanged.
		if (AlgorithmComponent.isDebug() && totalPenalty < 0) {
			throw new RuntimeException("Fehler in Eval-Func: penalty = " + totalPenalty);
		}
		
		return new RoomEvaluationResult(free, roomPenalty, totalPenalty);
	}

}
