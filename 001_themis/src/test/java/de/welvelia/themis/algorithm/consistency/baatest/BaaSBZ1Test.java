/*
 * Checks how the block allocation run reports condition SBZ-1 on a fixture of two modules, m1 and
 * m2. Each test first changes the shared fixture held in ins: it edits a module, a scheme or a
 * block, or deletes exercise groups. It then passes both modules in one set to
 * startBlockAllocationAlgorithmAndWait and reads the returned status tuple. From that tuple it
 * checks each module's error messages and whether an allocation was found; afterwards ccf checks
 * the consistency of p, where only module-level violations may appear. Six tests expect one module
 * to fail with an SBZ1 message and exactly one B7_5 violation, while SBZ1Test4 and SBZ1Test8
 * expect both modules to pass.
 */
package de.welvelia.themis.algorithm.consistency.baatest;

import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyCheckingFunctionResult;
import de.welvelia.themis.algorithm.interfaces.struct.result.IConsistencyViolation;
import de.welvelia.themis.algorithm.interfaces.struct.tuple.IContainerAlgorithmTuple;
import de.welvelia.themis.algorithm.localisation.Messages;
import de.welvelia.themis.algorithm.struct.result.ConsistencyViolation;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Test;

/**
 * <p>
 * Test der Bedingung SBZ-1 des BlockAllocationAlgorithms. Die erläuterten
 * Erwartungen ergeben sich bei hinreichender Kenntnis des BaaTest.
 * </p>
 */
public class BaaSBZ1Test extends AbstractBlockAllocationTest {

    /**
     * Das fehlerhafte Modul ist nicht künstlich gruppiert. Die Gruppe enthält
     * genau ein Modul.
     */
    @Test
    public void SBZ1Test1() {
        // Modul1 fuer die Einteilung erzeugen:
        ins.m1.edit(9, ins.m1.getName(), true);

        // Both modules go into a single run, so the test can see the faulty module fail while the
        // other one is still allocated in the same run; the Set gives them no order.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        // Stays null if the wait is interrupted, because the catch block only prints the stack
        // trace; the null check below then turns that case into a test failure.
        IContainerAlgorithmTuple statusTuple = null;
        try {
            // Blocks until the run has finished, so every check below reads a completed status
            // tuple rather than a run still in progress.
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Covers both an interrupted wait and a null result from the helper; the cause is on the
        // console, which is why the failure text only points there.
        if (statusTuple == null)
            Assert.fail("s. Console");

        // The list is assigned inside the condition so that every message is still available when
        // the failure text is built.
        List<String> msg = null;
        // Only the first message of m1 is compared, and only by prefix against the localised SBZ1
        // text from Messages, so wording after the prefix and any further messages are not
        // checked. get(0) needs at least one message: an empty list throws
        // IndexOutOfBoundsException before Assert.fail is reached.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            // Builds the failure text from all of the module's messages, one per line, so a
            // maintainer sees what was reported instead of SBZ1.
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // An SBZ1 message alone is not enough; the faulty module must also be marked as having no
        // allocation in the tuple.
        if (moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // The untouched module must come through with an empty message list, so any message for
        // m2, even an SBZ1 one, fails the test.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must still be allocated, which shows that the SBZ1 failure of m1 did not prevent the
        // allocation of the other module in the same run.
        if (!moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // The consistency check on p runs only after the allocation has finished, so it evaluates
        // the data after the run.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Reached when a CSC, project or teacher violation exists; only module violations are
            // tolerated after this setup, so any other kind is logged in full before the test
            // fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            // The test fails only after all three groups have been written to the log, so a single
            // run shows every non-module violation at once.
            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m1.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Besides requiring the B7_5 entry, size() == 1 rules out any second violation for m1, and
        // a null lookup for m2 means the unchanged module has no entry at all. The != null term
        // repeats the guard above it and keeps the chain from calling contains on a missing entry.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m2) == null);

    }

    /**
     * Das fehlerhafte Modul ist künstlich gruppiert. Die Gruppe enthält
     * genau ein Modul!
     */
    @Test
    public void SBZ1Test2() {

        // Modul1 für die Einteilung erzeugen:
        ins.ocscp11.edit(15, 5, 10);
        // Unlike SBZ1Test1, m1 itself is not edited here; the setup only edits ocscp11 and creates
        // a block on it, then edits that block, yet the assertions below still expect m1 to fail
        // SBZ1.
        IBlock b11 = ins.db.createBlock(ins.ocscp11, 3);
        b11.edit(5);

        // The same pair of modules as in SBZ1Test1, so the two tests differ only in their setup.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        // As before, a null value after the try block can only mean an interrupted wait or a null
        // result from the helper.
        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // The same first-message prefix check as in SBZ1Test1; changing the trigger from module
        // data to block data does not change what m1 is expected to report.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m1 must again end up without an allocation, matching the SBZ1 message checked just
        // above.
        if (moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // m2 is not touched by the block setup, so it must report no messages at all.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must still receive an allocation even though a block was added in the setup.
        if (!moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // The consistency check follows the run, as in every test of this class, so the edits to
        // ocscp11 and the new block are part of what it evaluates.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Block and scheme changes must not produce CSC, project or teacher violations; any
            // such violation is logged in full before the test fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m1.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Expects the same outcome as SBZ1Test1: exactly one violation for m1, equal to B7_5, and
        // no entry for m2.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m2) == null

        );

    }

    /**
     * Die Übungsgruppe ex12 des Moduls m1 wird entfernt.
     */
    @Test
    public void SBZ1Test3() {

        // Deletes only ex12 and leaves ex11 in place; with one exercise group left, m1 is still
        // expected to fail SBZ1, whereas SBZ1Test4 deletes both groups and expects success.
        ins.ex12.delete();

        // The deletion is done before the set is built and the run started, so the run works on
        // the reduced data.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // A single remaining exercise group must still lead to an SBZ1 message as the first entry
        // for m1; get(0) again needs a non-empty list.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // With one exercise group left, m1 must not be allocated.
        if (moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // Exercise groups of m1 do not affect m2, which must report no messages.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must still receive an allocation in the same run in which m1 fails.
        if (!moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // Evaluates p after the run, on data from which ex12 has been deleted.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Deleting an exercise group must not cause CSC, project or teacher violations; if it
            // does, all three lists are logged before the test fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m1.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Deleting one exercise group leads to the same single B7_5 violation for m1 as the edits
        // in the first two tests, and m2 again has no entry.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m1).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m2) == null

        );

    }

    /**
     * Beide Übungsgruppen des Moduls m1 werden entfernt. Beide Module müssen
     * ohne Fehler eingeteilt werden.
     */
    @Test
    public void SBZ1Test4() {

        // Deleting both exercise groups of m1 is the case in which SBZ1 must not fire, in contrast
        // to SBZ1Test3, which deletes only ex12.
        ins.ex11.delete();
        ins.ex12.delete();

        // Same module pair; m1 is still part of the run even though it now has no exercise groups.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // Unlike the failing tests, m1 must have no message at all, so this checks isEmpty instead
        // of an SBZ1 prefix, and an empty list is the passing case here rather than a problem for
        // get(0).
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // With no exercise group left, m1 must be allocated; the failure text gives this as the
        // reason.
        if (!moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul "
                    + ins.m1.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen (da keine \u00dcbungsgruppe vorhanden).");

        // m2 must likewise come through without messages.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // Both modules must be allocated for this test to pass.
        if (!moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // The consistency check runs on data where m1 has no exercise groups at all.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Even without exercise groups, p must have no CSC, project or teacher violations;
            // otherwise all three lists are logged before the test fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird keine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) != null)
            Assert.fail("Es wurde nicht erwartet, dass f\u00fcr das Modul "
                    + ins.m1.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Both lookups must be null: neither module may have a module-level violation once all
        // exercise groups of m1 are deleted. The m1 term repeats the guard above and is kept so
        // the final assertion states the whole expectation.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m1) == null
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m2) == null

        );

    }

    /**
     * Das fehlerhafte Modul ist nicht künstlich gruppiert. Die Gruppe enthält
     * genau ein Modul.
     */
    @Test
    public void SBZ1Test5() {

        // Modul2 fuer die Einteilung erzeugen:
        ins.m2.edit(9, ins.m2.getName(), true);

        // The roles are swapped compared with SBZ1Test1: m2 was edited the same way above and is
        // now expected to fail, while m1 must be allocated.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            // Same blocking call as in the other tests; the set again holds both modules.
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // The first message of m2, not m1, must start with the localised SBZ1 text; get(0) needs
        // at least one message.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must have no allocation, the mirror of the m1 check in SBZ1Test1.
        if (moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // m1 is unchanged in this test and must report no messages.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m1 must be allocated despite the SBZ1 failure of m2 in the same run.
        if (!moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // Runs the consistency check on p after the edit to m2 and the allocation run.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Only module violations are tolerated; any CSC, project or teacher violation is
            // logged in full before the test fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m2.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Exactly one violation for m2, equal to B7_5, and no entry for m1, which mirrors the
        // expectation of SBZ1Test1.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m1) == null);

    }

    /**
     * Das fehlerhafte Modul ist nicht künstlich gruppiert. Die Gruppe enthält
     * mehrere Module.
     */
    @Test
    public void SBZ1Test6() {
        // Modul2 fuer die Einteilung erzeugen:
        ins.csc1.edit(ins.csc1.getName(),
                ins.csc1.getDesiredMinimalCollisionFreeOptionalModules(), 15);
        // csc1 keeps its name and its desired minimal value, so only its third argument changes,
        // to 15; mcscp1 keeps its module list and only its first two values change.
        ins.mcscp1.edit(5, 10, ins.mcscp1.getModules());

        // As in SBZ1Test2, a block is created with 3 and then edited to 5, but here on mcscp1, and
        // the module expected to fail is m2 rather than m1.
        IBlock b11 = ins.db.createBlock(ins.mcscp1, 3);
        b11.edit(5);

        // Both modules are passed even though only m2 is expected to fail here.
        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // The prefix check applies to the first message of m2; get(0) needs at least one message.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must not be allocated after this scheme and block setup.
        if (moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // m1 must come through without messages even though csc1 and mcscp1 were changed in the
        // setup.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m1 must still receive an allocation in this run.
        if (!moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // The consistency check includes the edits to csc1 and mcscp1, so a change there that
        // produced a CSC violation would fail the next check.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // A CSC, project or teacher violation is not tolerated despite the edit to csc1; all
            // three lists are logged before the test fails.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m2.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Even with several modules involved in the setup, only m2 may have a violation, and it
        // must be the single B7_5 entry.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m1) == null);

    }

    /**
     * Die Übungsgruppe ex22 des Moduls m2 wird entfernt.
     */
    @Test
    public void SBZ1Test7() {
        // Deletes only ex22 and leaves ex21 in place; this mirrors SBZ1Test3 for m2, which is
        // therefore expected to fail SBZ1.
        ins.ex22.delete();

        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // The first message of m2 must start with the SBZ1 text when one of its exercise groups
        // remains; get(0) needs a non-empty list.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2))//
                .get(0).startsWith(
                        Messages.getString("BlockAllocationAlgorithm.SBZ1"))) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m2 must not be allocated while one exercise group is left.
        if (moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul " + ins.m2.getName()
                    + " h\u00e4tte keine Einteilung gefunden werden d\u00fcrfen.");

        // m1 keeps both of its exercise groups here and must report no messages.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m1 must be allocated in the same run in which m2 fails.
        if (!moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // Evaluates p on data from which ex22 has been deleted.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Any CSC, project or teacher violation is logged in full and makes the test fail.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird eine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null)
            Assert.fail("Es wurde erwartet, dass f\u00fcr das Modul "
                    + ins.m2.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Same expectation as SBZ1Test3 with the roles swapped: a single B7_5 violation for m2 and
        // no entry for m1.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) != null
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2)
                                .contains(
                                        new ConsistencyViolation(
                                                IConsistencyViolation.Condition.B7_5, ""))
                        && consistencyInfosAtTheEnd.getModuleViolations()
                                .get(ins.m2).size() == 1
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m1) == null);

    }

    /**
     * Beide Übungsgruppen des Moduls m2 werden entfernt. Beide Module müssen
     * ohne Fehler eingeteilt werden.
     */
    @Test
    public void SBZ1Test8() {
        // Deleting both exercise groups of m2 mirrors SBZ1Test4: SBZ1 must not fire, and both
        // modules must be allocated.
        ins.ex21.delete();
        ins.ex22.delete();

        Set<IModule> modules = new HashSet<IModule>();
        modules.add(ins.m1);
        modules.add(ins.m2);

        IContainerAlgorithmTuple statusTuple = null;
        try {
            statusTuple = startBlockAllocationAlgorithmAndWait(modules);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (statusTuple == null)
            Assert.fail("s. Console");

        List<String> msg = null;
        // m2 is checked first here with isEmpty, because no SBZ1 message, and no other message, is
        // expected for it.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m2)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m2.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // With no exercise group left, m2 must be allocated; the failure text gives this as the
        // reason.
        if (!moduleIsAllocationFound(statusTuple, ins.m2))
            Assert.fail("F\u00fcr das Modul "
                    + ins.m2.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen (da keine \u00dcbungsgruppe vorhanden).");

        // m1 must also report no messages.
        if (!(msg = getErrorMessageOfModule(statusTuple, ins.m1)).isEmpty()) {
            String s;
            s = "\nF\u00fcr das Modul "
                    + ins.m1.getName()
                    + " ist ein unerwarteter Fehler aufgetreten: \n";
            for (String ss : msg)
                s += ss + "\n";
            Assert.fail(s);
        }
        // m1 must be allocated as well for the test to pass.
        if (!moduleIsAllocationFound(statusTuple, ins.m1))
            Assert.fail("F\u00fcr das Modul " + ins.m1.getName()
                    + " h\u00e4tte eine Einteilung gefunden werden m\u00fcssen.");

        // The consistency check runs on data where m2 has no exercise groups.
        IConsistencyCheckingFunctionResult consistencyInfosAtTheEnd = ccf
                .checkConsistencyWithInformations(p);

        // Abschließende Konsistenzprüfung durchführen
        if (!consistencyInfosAtTheEnd.getCSCViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getProjectViolations().isEmpty()
                || !consistencyInfosAtTheEnd.getTeacherViolations().isEmpty()) {
            // Only module-level violations would be tolerated, and the assertions below expect
            // none at all.
            this.writeLog("\nEs wurde erwartet dass h\u00f6chstens Stammdaten inkonsistent sind, die Module betreffen. Dies ist jedoch nicht der Fall");
            for (String str : consistencyInfosAtTheEnd
                    .getCSCViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getProjectViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }
            for (String str : consistencyInfosAtTheEnd
                    .getTeacherViolationsAsStrings()) {
                this.writeLog(str + "\n");
            }

            Assert.fail("Siehe Console");

        }

        // Testfälle: Es wird keine Konsistenzprüfungsmeldung fürs Modul erwartet
        if (consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) != null)
            Assert.fail("Es wurde nicht erwartet, dass f\u00fcr das Modul "
                    + ins.m2.getName()
                    + " eine Konsistenzpr\u00fcfungsmeldung bereitliegt");

        // Both lookups must be null, so neither module may have a module-level violation; the m2
        // term repeats the guard just above.
        Assert.assertTrue(
                "Erwartete Ergebnisse der Konsistenzpr\u00fcfung stimmen nicht mit dem Testergebnis \u00fcberein.",
                consistencyInfosAtTheEnd.getModuleViolations().get(ins.m2) == null
                        && consistencyInfosAtTheEnd.getModuleViolations().get(
                                ins.m1) == null);

    }

}
