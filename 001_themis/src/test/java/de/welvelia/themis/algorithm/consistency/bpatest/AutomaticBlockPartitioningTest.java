/*
 * Runs the block partitioning algorithm once for every combination of member counts and block size
 * bounds over two CSCs, then checks its results against arithmetic it works out itself. For each
 * run it edits the CSCs and their mandatory and optional preferences, starts the algorithm and
 * waits, takes the message list from the finish tuple and runs the consistency check on project p.
 * For each CSC it decides from members, bMin and bMax whether a partition is possible, then checks
 * either the block counts or the expected error messages. Any message left unmatched is reported.
 * After each run all blocks are rebuilt so the next run starts from the same single-block
 * baseline. Failures only go to the log, and the test fails once after the whole sweep.
 */
package de.welvelia.themis.algorithm.consistency.bpatest;

import de.welvelia.themis.algorithm.consistency.BlockPartitionAlgorithm;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IFinishAlgorithmTuple;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.junit.Test;

/**
 * The fields ins, p, db and ccf and the helpers writeLog and
 * startBlockPartitioningAlgorithmAndWait are not declared here and come from the superclass chain
 * of AbstractBlockPartitioningTest.
 */
public class AutomaticBlockPartitioningTest extends AbstractBlockPartitioningTest {

	/**
	 * Mit diesem Testfall wird ein Programm lauf iteriert und dabei permanent die
	 * Konsistenzpruefung aufgerufen und mit den angefallenen Fehlermeldungen abgeglichen.
	 * Es werden Fehler gemeldet, wenn
	 * Konsistenzpruefung und BP-Algorithmus keine uebereinstimmung liefern
	 * Es werden die erwarteten Fehlermeldungen nicht erzeugt
	 * Es werden nicht erwartete Seiteneffekte erkannt
	 */
	@Test
	public void simpleTest(){
		// Collects failures over all runs, so every failing combination is written to the log
		// before the single Assert.fail at the end.
		boolean totalError = false;
		int counter = 0; // Zaehlt die Gesamtdurchlaeufe
		int membersHigh = 20;
		int membersLow = 1;
		int bMaxHigh = 20;
		int bMaxLow = 1;
		int bMinHigh = 20;
		int bMinLow = 1;
		Set<IMandatoryCSCPreferences> mcscpList = new HashSet<>();
		mcscpList.add(ins.mcscp1);
		mcscpList.add(ins.mcscp2);
		Set<IOptionalCSCPreferences> ocscpList = new HashSet<>();
		ocscpList.add(ins.ocscp1);
		// The pattern matches a whole message that contains the optional module's name anywhere,
		// which tells the optional preference's message apart from the CSC's own one.
		Pattern ocscp1Pattern = Pattern.compile(".*"+ins.ocscp1.getModule().getName()+".*");
		ocscpList.add(ins.ocscp2);
		Pattern ocscp2Pattern = Pattern.compile(".*"+ins.ocscp2.getModule().getName()+".*");
		writeLog ("\n\n Instanz:\n"
				+"CSC1: M1 - mandatory, M2 - optional \n"
				+"CSC2: M1: optional\n\n");
		// members1 counts up from 1 to 20 while members2 counts down, so the two CSCs always hold
		// 21 members in total; with bMin at most bMax this gives 20 × 210 = 4200 runs.
		for(int members1 = 1, members2 = 20; members1 <= 20; members1++, members2--){
			for(int bMax = 1; bMax <= 20;bMax++){
				// bMin never exceeds bMax; the minimum with 20 changes nothing because bMax is at
				// most 20 already.
				for(int bMin= 1; bMin <= Math.min(bMax, 20); bMin++){
					boolean error = false;
					counter++;
					int i = counter%1000;
					// Both CSCs and all four preferences get the same bMin and bMax in a run; only
					// the member counts differ between CSC1 and CSC2.
					ins.csc1.edit(ins.csc1.getName(), ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(),
							members1);
					ins.csc2.edit(ins.csc2.getName(), ins.csc2.getDesiredMinimalCollisionFreeOptionalModules(),
							members2);
					ins.mcscp1.edit(bMin, bMax, ins.mcscp1.getModules());
					ins.mcscp2.edit(bMin, bMax, ins.mcscp2.getModules());
					// The optional preferences also take the member count, so each one follows the
					// size of its CSC.
					ins.ocscp1.edit(members1, bMin, bMax);
					ins.ocscp2.edit(members2, bMin, bMax);
					IContainerAlgorithmTuple statusTuples = null;
					try {
						// On interrupt the stack trace is printed and statusTuples stays null,
						// which the check below turns into a RuntimeException that ends the whole
						// sweep.
						statusTuples = startBlockPartitioningAlgorithmAndWait(mcscpList, ocscpList);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(statusTuples == null){
						throw new RuntimeException("Status-Tuples ist null (darf nicht passieren, sonst Programmierfehler)");
					}
					List<String> errorMessages = null;
					// If several finish tuples arrive, the last one's messages win. The list is
					// copied so that matched messages can be removed below without touching the
					// tuple.
					for(IAlgorithmTuple tuple : statusTuples.getTuples()){
						if(tuple instanceof IFinishAlgorithmTuple){
							errorMessages = new ArrayList<>(((IFinishAlgorithmTuple)tuple).getLongMessage());
						}
					}
					if(errorMessages == null){
						throw new RuntimeException("Error-Message-List ist null (darf nicht passieren, sonst Programmierfehler)");
					}
					// Only CSC violations are allowed after the algorithm ran; any module, project
					// or teacher violation marks the run as failed.
					IConsistencyCheckingFunctionResult consistencyInfos = ccf.checkConsistencyWithInformations(p);
					if(!consistencyInfos.getModuleViolations().isEmpty() || 
							!consistencyInfos.getProjectViolations().isEmpty() ||
							!consistencyInfos.getTeacherViolations().isEmpty()){
						writeLog("\nEs wurde erwartet dass höchstens" +
								" Stammdaten inkonsistent sind, die eine CSC betreffen, dies ist jedoch nicht der Fall\n"
								+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n"
								+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n"
								+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n"
								+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n"
								+"Fehlermeldungen:\n");
						for(String message : consistencyInfos.getModuleViolationsAsStrings()){
							writeLog(message+"\n");
						}
						for(String message : consistencyInfos.getProjectViolationsAsStrings()){
							writeLog(message+"\n");
						}
						for(String message : consistencyInfos.getTeacherViolationsAsStrings()){
							writeLog(message+"\n");
						}
						error = true;
					}
					// get returns null when the CSC has no entry, and the feasible branch below
					// treats null as "no violations".
					List<IConsistencyViolation> occuredConsistencyVioloationsCSC1 =
							consistencyInfos.getCSCViolations().get(ins.csc1);
					List<IConsistencyViolation> occuredConsistencyVioloationsCSC2 =
							consistencyInfos.getCSCViolations().get(ins.csc2);
					// Da die Blockgroesse veraendert wurde wird geprueft ob neue Blockeinteilungen existieren
					// bzw. die bestehenden aufgehoben wurden
					// Ergibt eine Prüfung der Einteilbarkeit, dass eine neue Einteilung nicht moeglich ist, so
					// darf keine neue Einteilung erfolgen
					// --------------CSC1--------------------------------------
					int noMaxBlocks1 = members1/bMax;
					int remain1 = members1%bMax;
					// Each full block can give at most bMax−bMin members to the last block, which
					// needs bMin−remain1 more. Example: members1=7, bMax=5, bMin=4 gives 1 full
					// block and remain 2, and 1·1=1 < 2, so there is no partition; members1=9
					// gives remain 4 and 1 ≥ 0, so 5+4 works. With no remainder the case is always
					// feasible.
					if(remain1 > 0 && noMaxBlocks1 * (bMax-bMin) < (bMin - remain1)){
						// When no partition exists, the algorithm must leave the baseline block
						// b1, rebuilt at the end of each run, as the only block.
						if(!ins.mcscp1.getBlocks().contains(ins.b1) || ins.mcscp1.getBlocks().size() != 1){
							// Es ist nicht richtig dass neue MPF-Bloecke eingeteilt wurden
							writeLog("\nEs wurde die bestehende Blockeinteilung angefasst, obwohl keine neue Einteilung möglich war ("+ins.mcscp1.getBlocks().size()+" statt "+0+")\n"
									+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						if(!ins.ocscp1.getBlocks().contains(ins.b3) || ins.ocscp1.getBlocks().size() != 1){
							// Es ist nicht richtig dass neue OPF-Bloecke eingeteilt wurden
							writeLog("\nEs wurde die bestehende Blockeinteilung angefasst, obwohl keine neue Einteilung möglich war ("+ins.ocscp1.getBlocks().size()+" statt "+0+")\n"
									+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						// SBE1+2 ggf erwartet...
						boolean noSpecialCase = true;
						// With bMin == bMax and a remainder, the left side above is 0 and the
						// right side is positive, so this case always reaches this branch; for
						// example members1=7 with bMin=bMax=3.
						if(bMin == bMax && members1%bMax != 0){
							boolean found = false;
							// Loops over a copy so that removing from errorMessages is safe. The
							// break removes one message per expectation, so a duplicate stays and
							// is reported as unexpected at the end.
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_1_AND_2)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 1)\n"
										+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							// The second search also requires the optional module's name, so a
							// separate message for the optional preference must exist besides the
							// one for the CSC.
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										ocscp1Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_1_AND_2)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 2)\n"
										+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							noSpecialCase = false;
						}
						// SBE 3+4
						if(bMin > members1){
							boolean found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_3_AND_4)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 3)\n"
										+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										ocscp1Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_3_AND_4)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 4)\n"
										+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							noSpecialCase = false;
						}
						// nun noch das "uebrige"
						if(noSpecialCase){
							boolean found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.INEQUATION)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (INEQUATION)\n"
										+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc1.getName()) && 
										ocscp1Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.INEQUATION)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (INEQUATION)\n"
										+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
						}
					}
					else{
						// A partition exists, so the baseline blocks must have been removed and
						// replaced by the algorithm's own blocks.
						if(ins.mcscp1.getBlocks().contains(ins.b1) || ins.ocscp1.getBlocks().contains(ins.b3)){
							// Alte Einteilung wurde nicht aufgehoben
							writeLog("\nAlte Blockeinteilung wurde nicht aufgehoben.\n"
									+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						// Expected count is members1 divided by bMax, rounded up: 9 members with
						// bMax 5 give 1 + 1 = 2 blocks. The mandatory and the optional preference
						// must both have this count.
						int expectedNumberOfBlocks1 = members1/bMax;
						expectedNumberOfBlocks1 += remain1 > 0 ? 1 : 0;
						if(ins.mcscp1.getBlocks().size() != expectedNumberOfBlocks1){
							writeLog("\nErstellte PF-Blöcke entsprechen nicht der erwarteten Anzahl ("+ins.mcscp1.getBlocks().size()+" statt "+expectedNumberOfBlocks1+")\n"
									+"("+ins.csc1.getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						if(ins.ocscp1.getBlocks().size() != expectedNumberOfBlocks1){
							writeLog("\nErstellte WPF-Blöcke entsprechen nicht der erwarteten Anzahl ("+ins.ocscp1.getBlocks().size()+" statt "+expectedNumberOfBlocks1+")\n"
									+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						// A possible partition must leave the consistency check with no violations
						// for this CSC, otherwise the two disagree.
						if(occuredConsistencyVioloationsCSC1 != null){
							writeLog("\nKonsistenzprüfung und BPA sind sich uneinig.\n"
									+"("+ins.csc1.getName()+", "+ins.ocscp1.getModule().getName()+", members:"+members1+", bMin:"+bMin+", bMax:"+bMax+")\n");
							for(IConsistencyViolation violation : occuredConsistencyVioloationsCSC1){
								writeLog(violation.getMessage()+"\n");
							}
							error = true;
						}
					}
					// -------------------CSC2-------------------------------------
					int noMaxBlocks2 = members2/bMax;
					int remain2 = members2%bMax;
					if(remain2 > 0 && noMaxBlocks2 * (bMax-bMin) < (bMin - remain2)){
						if(!ins.mcscp2.getBlocks().contains(ins.b2) || ins.mcscp2.getBlocks().size() != 1){
							// Es ist nicht richtig dass neue MPF-Bloecke eingeteilt wurden
							writeLog("\nEs wurde die bestehende Blockeinteilung angefasst, obwohl keine neue Einteilung möglich war ("+ins.mcscp2.getBlocks().size()+" statt "+0+")\n"
									+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						if(!ins.ocscp2.getBlocks().contains(ins.b4) || ins.ocscp2.getBlocks().size() != 1){
							// Es ist nicht richtig dass neue OPF-Bloecke eingeteilt wurden
							writeLog("\nEs wurde die bestehende Blockeinteilung angefasst, obwohl keine neue Einteilung möglich war ("+ins.ocscp2.getBlocks().size()+" statt "+0+")\n"
									+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						// SBE1+2 ggf erwartet...
						boolean noSpecialCase = true;
						if(bMin == bMax && members2%bMax != 0){
							boolean found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_1_AND_2)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 1)\n"
										+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										ocscp2Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_1_AND_2)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 2)\n"
										+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							noSpecialCase = false;
						}
						// SBE 3+4
						if(bMin > members2){
							boolean found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_3_AND_4)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 3)\n"
										+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										ocscp2Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.SBE_3_AND_4)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (SBE 4)\n"
										+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							noSpecialCase = false;
						}
						// nun noch das "uebrige"
						if(noSpecialCase){
							boolean found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										errorMessage.endsWith(BlockPartitionAlgorithm.INEQUATION)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (INEQUATION)\n"
										+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
							found = false;
							for(String errorMessage : new ArrayList<>(errorMessages)) {
							    if(errorMessage.startsWith(ins.csc2.getName()) && 
										ocscp2Pattern.matcher(errorMessage).matches() && 
										errorMessage.endsWith(BlockPartitionAlgorithm.INEQUATION)) {
									errorMessages.remove(errorMessage);
									found = true;
									break;
								}
							}
							if(!found){
								// Erwartete Fehlermeldung wurde nicht gefunden.
								writeLog("\nErwartete Fehlermeldung wurde nicht gefunden (INEQUATION)\n"
										+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
								error = true;
							}
						}
					}
					else{
						if(ins.mcscp2.getBlocks().contains(ins.b2) || ins.ocscp2.getBlocks().contains(ins.b4)){
							// Alte Einteilung wurde nicht aufgehoben
							writeLog("\nAlte Blockeinteilung wurde nicht aufgehoben.\n"
									+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						int expectedNumberOfBlocks2 = members2/bMax;
						expectedNumberOfBlocks2 += remain2 > 0 ? 1 : 0;
						if(ins.mcscp2.getBlocks().size() != expectedNumberOfBlocks2){
							writeLog("\nErstellte PF-Blöcke entsprechen nicht der erwarteten Anzahl ("+ins.mcscp2.getBlocks().size()+" statt "+expectedNumberOfBlocks2+")\n"
									+"("+ins.csc2.getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						if(ins.ocscp2.getBlocks().size() != expectedNumberOfBlocks2){
							writeLog("\nErstellte WPF-Blöcke entsprechen nicht der erwarteten Anzahl ("+ins.ocscp2.getBlocks().size()+" statt "+expectedNumberOfBlocks2+")\n"
									+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							error = true;
						}
						if(occuredConsistencyVioloationsCSC2 != null){
							writeLog("\nKonsistenzprüfung und BPA sind sich uneinig.\n"
									+"("+ins.csc2.getName()+", "+ins.ocscp2.getModule().getName()+", members:"+members2+", bMin:"+bMin+", bMax:"+bMax+")\n");
							for(IConsistencyViolation violation : occuredConsistencyVioloationsCSC2){
								writeLog(violation.getMessage()+"\n");
							}
							error = true;
						}
					}
					// nun pruefen ob nicht gehandhabte Fehler auftraten
					if(errorMessages.size() != 0){
						writeLog("\nEs wurden unerwartet Fehler gemeldet:\n");
						for(String msg : errorMessages){
							writeLog(msg+"\n");
						}
						error = true;
					}
					// aufraeumen, alles loeschen und neu erstellen
					for(IBlock block : p.getBlocks()){
						block.delete();
					}
					// b1 to b4 are reassigned so that the next run's contains checks refer to the
					// new blocks.
					ins.b1 = db.createBlock(ins.mcscp1, 1);
					ins.b1.edit(1);
					ins.b2 = db.createBlock(ins.mcscp2, 1);
					ins.b2.edit(1);
					ins.b3 = db.createBlock(ins.ocscp1, 1);
					ins.b3.edit(1);
					ins.b4 = db.createBlock(ins.ocscp2, 1);
					ins.b4.edit(1);
					// A separator in the log groups the messages of one failed run; totalError
					// keeps the failure for the final assertion.
					if(error){
						writeLog("\n --------------- \n");
						totalError = true;
					}
					error = false;
				}
			}
		}
		// Fails only after all combinations ran; the details of each failing run are in the log
		// file.
		if(totalError){
			Assert.fail("Test ist fehlgeschlagen, s. LogFile");
		}
	}
}
