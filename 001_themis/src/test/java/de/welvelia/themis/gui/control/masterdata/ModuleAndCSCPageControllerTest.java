/*
 * End-to-end GUI tests of the module and curriculum pages of the master-data dialog. Each test
 * creates its own project in the running application's database and opens the dialog with
 * openPage. It edits the tree through its buttons, input dialogs, spinners, tree selection and a
 * Robot mouse drag, and saves with the page's submit button. It then checks the stored rows with
 * plain SQL and checks the tree of a reopened dialog through dump. Clicks that open a dialog are
 * queued with press so the test thread can answer; edits without a dialog are batched inside one
 * onEdt call.
 */
package de.welvelia.themis.gui.control.masterdata;

import static org.junit.Assert.assertEquals;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.AbstractGuiTest;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.CancelAction;
import de.welvelia.themis.gui.control.action.SubmitAction;
import de.welvelia.themis.gui.control.action.masterdata.BlockAllocationAlgorithmAction;
import de.welvelia.themis.gui.control.action.masterdata.BlockPartitionAlgorithmAction;
import de.welvelia.themis.gui.control.action.masterdata.InsertItemAction;
import de.welvelia.themis.gui.control.action.masterdata.RemoveItemAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.masterdata.csc.AbstractCSCPageEntryCourseModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryCourseBlockModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntrySemesterModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryActivityModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageModel;
import de.welvelia.themis.gui.view.dialog.ManageProjectsDialog;
import de.welvelia.themis.gui.view.dialog.algorithmDialog.AlgorithmStatusDialog;
import de.welvelia.themis.gui.view.dialog.masterdata.ManageMasterdataDialog;
import de.welvelia.themis.gui.view.dialog.masterdata.page.CSCPage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.ModulePage;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.CSCTreePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.DegreeProgramPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.MandatoryPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.OptionalPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ActivityPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ModulePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ModuleTreePanel;
import de.welvelia.themis.gui.widget.component.MasterDataList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tree pages of Stammdaten ▸ verwalten: modules (ModulePageController, TeacherControl) and
 * curricula (CSCController), and the block partition and allocation started from them. Entries
 * are made with the page's buttons and drag and drop, saved with its save button, and found again
 * in the database and in the page of a newly opened dialog.
 */
public class ModuleAndCSCPageControllerTest extends AbstractGuiTest {

	/**
	 * The project chooser is disposed once for the whole class; each test makes its own project
	 * current through project.
	 */
	@BeforeClass
	public static void closeProjectChooser() throws Exception {
		onEdt(() -> {
			ManageProjectsDialog.getInstance().dispose();
			return null;
		});
	}

	/**
	 * Disposes every open master-data dialog. Tests also call this in the middle, so a reopened
	 * page can be compared with what was saved.
	 */
	@After
	public void closeDialog() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof ManageMasterdataDialog) {
					w.dispose();
				}
			}
			return null;
		});
	}

	@Test
	public void modulePageEditsModulesGroupsActivitiesAndCurricula() throws Exception {
		// The project name is later the parameter that limits every SQL check to this test's rows.
		IProject project = project("modules");
		// data[0] and data[1] are the teachers T1 and T2, data[2] is the resource Beamer, and
		// data[3] and data[4] are two semesters of program Inf; the teachers are passed as answers
		// to the insert dialog below.
		Object[] data = onEdt(() -> new Object[] { db().createTeacher(project, "T1"), db().createTeacher(project, "T2"),
				db().createResource(project, "Beamer"), db().createCSC(project, "Inf|Semester 1"), db().createCSC(project, "Inf|Semester 2") });
		ModulePage page = openPage(ModulePage.class);
		ModuleTreePanel buttons = onEdt(() -> page.getTree());
		JTree tree = buttons.getTree();
		ModulePageModel model = page.getModel();
		// press queues each click, so answer can reply to the name dialog the create button opens.
		press(buttons.getCreateItem());
		answer("Mathe");
		press(buttons.getCreateItem());
		answer("Physik");
		waitFor(() -> model.getChildCount() == 2);
		select(tree, model.getChildAt(0));
		press(buttons.getRenameItem());
		answer("Analysis");
		// dump leaves out the root itself, so the first module's text follows the opening
		// parenthesis directly.
		waitFor(() -> dump(model).startsWith("(Analysis("));
		ModulePageEntryModel analysis = onEdt(() -> (ModulePageEntryModel) model.getChildAt(0));
		ModulePageEntryExerciseModel exercises = analysis.getModulePageEntryExerciseModel();
		// These create-sub-item clicks open no dialog, so selecting and clicking can run together
		// inside one onEdt call, each selection taking effect before the next click.
		onEdt(() -> {
			// exercises of at most 25, an exercise group with two activities, two tutorial groups, a
			// second lecture activity
			selectNow(tree, exercises);
			// The spinner is found by the identity of its model, since the panel holds several
			// spinners.
			find(page, JSpinner.class, s -> s.getModel() == exercises.getMaxExerciseSizeModel()).setValue(25);
			buttons.getCreateSubItem().doClick();
			selectNow(tree, exercises.getChildAt(0));
			buttons.getCreateSubItem().doClick();
			selectNow(tree, analysis.getModulePageEntryTutorialModel());
			buttons.getCreateSubItem().doClick();
			buttons.getCreateSubItem().doClick();
			selectNow(tree, analysis.getModulePageEntryLectureModel());
			buttons.getCreateSubItem().doClick();
			return null;
		});

		// the first lecture activity: teachers T1 and T2, then T2 removed; Beamer dragged to required
		ModulePageEntryActivityModel lecture1 = onEdt(() -> (ModulePageEntryActivityModel) analysis.getModulePageEntryLectureModel().getChildAt(0));
		select(tree, lecture1);
		ActivityPanel activityPanel = onEdt(() -> find(page, ActivityPanel.class, p -> true));
		MasterDataList<?> teachers = onEdt(() -> find(activityPanel, MasterDataList.class, l -> true));
		// Both inserts go through the teacher list's insert button; answer passes the teacher
		// object as the chosen value.
		click(teachers, InsertItemAction.class);
		answer(data[0]);
		click(teachers, InsertItemAction.class);
		answer(data[1]);
		waitFor(() -> lecture1.getTeacherModel().getSize() == 2);
		onEdt(() -> {
			// T2 is selected in the list first, so the remove button removes it and keeps T1.
			find(teachers, JList.class, l -> true).setSelectedValue(data[1], false);
			return null;
		});
		click(teachers, RemoveItemAction.class);
		// drag moves the first unassigned resource, here Beamer, the only one, into the required
		// list.
		drag(activityPanel, lecture1.getNotAssaingdResourcesModel(), lecture1.getRequiredResources());
		waitFor(() -> names(lecture1.getRequiredResources()).equals("[Beamer]") && lecture1.getNotAssaingdResourcesModel().getSize() == 0);

		// not planned; the curricula: semester 1 mandatory, semester 2 optional
		select(tree, analysis);
		ModulePanel modulePanel = onEdt(() -> find(page, ModulePanel.class, p -> true));
		onEdt(() -> {
			// Toggling this checkbox turns planning off, which the stored row later shows as 0 in
			// planningenabled.
			find(modulePanel, JCheckBox.class, c -> c.getModel() == analysis.getPlanningEnabledModel()).doClick();
			return null;
		});
		// Each drag takes the first unassigned curriculum: Semester 1 goes to mandatory, then
		// Semester 2, now first, goes to optional.
		drag(modulePanel, analysis.getNotAssigend(), analysis.getMandatoryCSC());
		waitFor(() -> analysis.getMandatoryCSC().getSize() == 1);
		drag(modulePanel, analysis.getNotAssigend(), analysis.getOptionalCSC());
		waitFor(() -> analysis.getOptionalCSC().getSize() == 1 && analysis.getNotAssigend().getSize() == 0);
		click(page, SubmitAction.class);
		// A model that is no longer modified is taken as the sign that the save has finished.
		waitFor(() -> !model.isModified());

		// saved: now delete the stored Physik, the second tutorial group and an exercise activity
		select(tree, model.getChildAt(1));
		press(buttons.getDeleteItem());
		onEdt(() -> {
			// The second tutorial group and the second activity of exercise group 1 are deleted
			// without dialogs, in one event-thread call.
			selectNow(tree, analysis.getModulePageEntryTutorialModel().getChildAt(1));
			buttons.getDeleteSubItem().doClick();
			selectNow(tree, exercises.getChildAt(0).getChildAt(1));
			buttons.getDeleteSubItem().doClick();
			return null;
		});
		click(page, SubmitAction.class);
		waitFor(() -> !model.isModified());
		// Expected: one module, Analysis, with 25 as its maximum exercise size and planning off
		// (0); Physik is gone.
		assertEquals("[Analysis 25 0]", sql("select m.name, m.maxexercisesize, m.planningenabled from module m join project p on m.project_id = p.id"
				+ " where p.name = ?", "modules").toString());
		// Activities per course: the exercise keeps 1 of its 2, the lecture has 2, and the
		// tutorial keeps 1 group with 1 activity. Rows are sorted by course type, then number.
		assertEquals("[Analysis Exercise 1 1, Analysis Lecture 1 2, Analysis Tutorial 1 1]", sql("select m.name, c.dtype, c.number,"
				+ " (select count(*) from activity a where a.course_id = c.id) from abstractcourse c join module m on m.id = c.module_id"
				+ " join project p on m.project_id = p.id where p.name = ? order by c.dtype, c.number", "modules").toString());
		// Only activity 1 of the lecture has a teacher, T1, because T2 was removed before saving.
		assertEquals("[1 T1]", sql("select a.number, t.name from activity_teacher x join activity a on a.id = x.activity_id"
				+ " join teacher t on t.id = x.teachers_id join project p on a.project_id = p.id where p.name = ? order by a.number", "modules").toString());
		assertEquals("[1 Beamer]", sql("select a.number, r.name from activity_resourcesneeded x join activity a on a.id = x.activity_id"
				+ " join resource r on r.id = x.resourcesneeded_id join project p on a.project_id = p.id where p.name = ?", "modules").toString());

		closeDialog();
		ModulePage reopened = openPage(ModulePage.class);
		// The reopened tree shows each node's text. Activities carry teachers and resources in
		// brackets, and the module carries its mandatory and optional curricula.
		assertEquals("(Analysis(Vorlesung(Ereignis 1[T1][Beamer], Ereignis 2[][]), Übungen(Übung 1(Ereignis 1[][])),"
				+ " Tutorien(Tutorium 1(Ereignis 1[][])))[Inf|Semester 1][Inf|Semester 2])", onEdt(() -> dump(reopened.getModel())));
		// Chemie is added and then cancelled; going back to one module shows that cancel drops
		// unsaved entries.
		press(reopened.getTree().getCreateItem());
		answer("Chemie");
		click(reopened, CancelAction.class);
		waitFor(() -> reopened.getModel().getChildCount() == 1);
	}

	@Test
	public void lastActivityOfALectureIsKept() throws Exception {
		project("lastActivity");
		ModulePage page = openPage(ModulePage.class);
		ModuleTreePanel buttons = onEdt(() -> page.getTree());
		press(buttons.getCreateItem());
		answer("Mathe");
		waitFor(() -> page.getModel().getChildCount() == 1);
		// The first child of the new module is its lecture, which starts with one activity.
		TreeNode lecture = onEdt(() -> page.getModel().getChildAt(0).getChildAt(0));
		select(buttons.getTree(), lecture.getChildAt(0));
		press(buttons.getDeleteSubItem());
		// The refusal message is compared with the resource text, not with a literal.
		assertEquals(Messages.getString("ModulePageController.LastActivity"), waitForOptionPane().getMessage()); //$NON-NLS-1$
		answer(JOptionPane.OK_OPTION);
		// The lecture still has its single activity after the refusal.
		assertEquals(1, (int) onEdt(() -> lecture.getChildCount()));
	}

	@Test
	public void cscPageEditsProgramsSemestersAndBlocks() throws Exception {
		IProject project = project("csc");
		onEdt(() -> {
			IModule mathe = db().createModule(project, "Mathe");
			// Adds a stored program Alt with one semester and an optional entry for Mathe; the
			// page shows that entry as the second child of Alt's semester.
			db().createOptionalCSCPreferences(db().createCSC(project, "Alt|Semester 1"), mathe).edit(8, 5, 10);
			return null;
		});
		CSCPage page = openPage(CSCPage.class);
		CSCTreePanel buttons = onEdt(() -> page.getTree());
		JTree tree = buttons.getTree();
		CSCPageModel model = page.getModel();
		// createProgram answers the name and the semester count. Afterwards the programs sit in
		// the order Alt, Gast, Inf, so child 2 below is Inf.
		createProgram(buttons, "Inf", 3);
		createProgram(buttons, "Gast", 1);
		select(tree, model.getChildAt(2));
		press(buttons.getRenameItem());
		answer("Informatik");
		waitFor(() -> dump(model).contains("Informatik(Semester 1"));
		CSCPageEntryModel informatik = onEdt(() -> (CSCPageEntryModel) model.getChildAt(2));
		select(tree, informatik);
		// Semester 4 is added to Informatik, next to the three semesters created with it.
		press(buttons.getCreateSubItem());
		answer("Semester 4");
		// a stand-alone semester
		onEdt(() -> {
			// With nothing selected, create-sub-item adds a stand-alone semester at the top level,
			// so the program count becomes 4.
			tree.clearSelection();
			return null;
		});
		press(buttons.getCreateSubItem());
		answer("Gasthörer");
		waitFor(() -> model.getChildCount() == 4);

		// semester 1: 40 members, mandatory blocks 15 to 25, two blocks of 20
		CSCPageEntrySemesterModel semester1 = informatik.getChildAt(0);
		select(tree, semester1);
		onEdt(() -> {
			// The member spinner sits in the DegreeProgramPanel; 40 is stored as
			// Informatik|Semester 1's members.
			find(find(page, DegreeProgramPanel.class, p -> true), JSpinner.class, s -> s.getModel() == semester1.getMemberModel()).setValue(40);
			return null;
		});
		select(tree, semester1.getcSCPageEntryMandatoryModel());
		onEdt(() -> {
			MandatoryPanel panel = find(page, MandatoryPanel.class, p -> true);
			AbstractCSCPageEntryCourseModel blocks = semester1.getcSCPageEntryMandatoryModel();
			spinner(panel, blocks.getMaxBlockSizeModel()).setValue(25);
			spinner(panel, blocks.getMinBlockSizeModel()).setValue(15);
			spinner(panel, blocks.getCurrentBlockSizeModel()).setValue(20);
			// Block buttons have no distinct action here, so they are found by their localized
			// tooltip.
			JButton add = blockButton(panel, "AbstractCSCPropertyPanel.addBlock"); //$NON-NLS-1$
			add.doClick();
			add.doClick();
			add.doClick();
			// Three blocks of 20 are added, then the third row is deleted, leaving the two blocks
			// of 20 stored below.
			find(panel, JTable.class, t -> true).setRowSelectionInterval(2, 2);
			blockButton(panel, "AbstractCSCPropertyPanel.deleteBlock").doClick(); //$NON-NLS-1$
			return null;
		});
		// the stored optional blocks of Alt: 8 members in one block
		AbstractCSCPageEntryCourseModel optional = onEdt(() -> (AbstractCSCPageEntryCourseModel) model.getChildAt(0).getChildAt(0).getChildAt(1));
		select(tree, optional);
		onEdt(() -> {
			OptionalPanel panel = find(page, OptionalPanel.class, p -> true);
			spinner(panel, optional.getCurrentBlockSizeModel()).setValue(8);
			blockButton(panel, "AbstractCSCPropertyPanel.addBlock").doClick(); //$NON-NLS-1$
			return null;
		});
		click(page, SubmitAction.class);
		waitFor(() -> !model.isModified());

		// saved: now delete semester 2, the stored program Gast and rename semester 3
		onEdt(() -> {
			// After Semester 2 is deleted, child 1 of Informatik is the former Semester 3, which
			// the rename below turns into Semester 5. Child 1 of the root is Gast.
			selectNow(tree, informatik.getChildAt(1));
			buttons.getDeleteSubItem().doClick();
			selectNow(tree, model.getChildAt(1));
			buttons.getDeleteItem().doClick();
			selectNow(tree, informatik.getChildAt(1));
			return null;
		});
		press(buttons.getRenameSubItem());
		answer("Semester 5");
		waitFor(() -> dump(model).contains("Semester 5"));
		click(page, SubmitAction.class);
		waitFor(() -> !model.isModified());
		// Semesters created in the page are stored with 5 members, Alt's with 1, and
		// Informatik|Semester 1 with the 40 set above.
		assertEquals("[Alt|Semester 1 1, Gasthörer 5, Informatik|Semester 1 40, Informatik|Semester 4 5, Informatik|Semester 5 5]",
				sql("select c.name, c.members from csc c join project p on c.project_id = p.id where p.name = ? order by c.name", "csc").toString());
		// The join on either the CSC's own preferences or its mandatory preferences picks up both
		// optional and mandatory blocks; for example, Alt's optional entry gives block 1 of size
		// 8.
		assertEquals("[Alt|Semester 1 1 8, Informatik|Semester 1 1 20, Informatik|Semester 1 2 20]", sql("select c.name, b.number, b.size from block b"
				+ " join abstractcscpreferences x on x.id = b.cscpreferences_id join csc c on c.id = x.csc_id or c.mandatorycscpreferences_id = x.id"
				+ " join project p on c.project_id = p.id where p.name = ? order by c.name, b.number", "csc").toString());

		closeDialog();
		CSCPage reopened = openPage(CSCPage.class);
		// Gast and Semester 2 are gone, the optional entry shows Mathe with its block of 8, and
		// the mandatory entry of semester 1 lists its two blocks of 20.
		assertEquals("(Alt(Semester 1(Pflichtblöcke, Wahlpflicht: Mathe 8)), Informatik(Semester 1(Pflichtblöcke 20 20),"
				+ " Semester 4(Pflichtblöcke), Semester 5(Pflichtblöcke)), Gasthörer(Pflichtblöcke))", onEdt(() -> dump(reopened.getModel())));
		// Mathematik is created and then cancelled, so the count goes back to 3.
		createProgram(reopened.getTree(), "Mathematik", 2);
		click(reopened, CancelAction.class);
		waitFor(() -> reopened.getModel().getChildCount() == 3);
	}

	@Test
	public void semesterNamesThatCannotBeLoadedAgainAreRefused() throws Exception {
		project("semesterNames");
		CSCPage page = openPage(CSCPage.class);
		CSCTreePanel buttons = onEdt(() -> page.getTree());
		// Sommer is refused for a new semester, and Inf|Semester 2 is refused as a program name,
		// each with its own message; the tree keeps only Inf with its one semester.
		createProgram(buttons, "Inf", 1);
		select(buttons.getTree(), page.getModel().getChildAt(0));
		press(buttons.getCreateSubItem());
		answer("Sommer");
		assertEquals(Messages.getString("CSCController.SemesterForm"), waitForOptionPane().getMessage()); //$NON-NLS-1$
		answer(JOptionPane.OK_OPTION);
		press(buttons.getCreateItem());
		answer("Inf|Semester 2");
		assertEquals(Messages.getString("CSCController.NoBar"), waitForOptionPane().getMessage()); //$NON-NLS-1$
		answer(JOptionPane.OK_OPTION);
		assertEquals("(Inf(Semester 1(Pflichtblöcke)))", onEdt(() -> dump(page.getModel())));
	}

	@Test
	public void blockPartitionAndAllocationShowTheirBlocks() throws Exception {
		IProject project = project("blocks");
		onEdt(() -> {
			// 40 members, blocks of 15 to 25; Mathe has two exercises of at most 30
			IModule mathe = db().createModule(project, "Mathe");
			// Mathe gets 30 as its exercise maximum and two exercises, numbers 1 and 2.
			mathe.edit(30, "Mathe", true);
			db().createExercise(1, mathe);
			db().createExercise(2, mathe);
			ICSC inf = db().createCSC(project, "Inf|Semester 1");
			inf.edit(inf.getName(), 0, 40);
			inf.getMandatoryCSCPreferences().edit(15, 25, new HashSet<IModule>(Collections.singleton(mathe)));
			return null;
		});
		CSCPage cscPage = openPage(CSCPage.class);
		// The partition splits 40 members into blocks within 15 to 25: 25 + 15 = 40, which gives
		// the two rows expected below.
		click(cscPage, BlockPartitionAlgorithmAction.class);
		runAlgorithm();
		// Path Inf ▸ Semester 1 ▸ its mandatory entry, whose table should show the two new blocks.
		AbstractCSCPageEntryCourseModel mandatory = onEdt(() -> (AbstractCSCPageEntryCourseModel) cscPage.getModel().getChildAt(0).getChildAt(0).getChildAt(0));
		select(cscPage.getTree().getTree(), mandatory);
		JTable blocks = onEdt(() -> find(find(cscPage, MandatoryPanel.class, p -> true), JTable.class, t -> true));
		waitFor(() -> blocks.getRowCount() == 2);
		assertEquals("[1 25, 2 15]", sql("select b.number, b.size from block b join project p on b.project_id = p.id"
				+ " where p.name = ? order by b.number", "blocks").toString());

		closeDialog();
		ModulePage modulePage = openPage(ModulePage.class);
		click(modulePage, BlockAllocationAlgorithmAction.class);
		runAlgorithm();
		ModulePageEntryExerciseModel exercises = onEdt(() -> ((ModulePageEntryModel) modulePage.getModel().getChildAt(0)).getModulePageEntryExerciseModel());
		select(modulePage.getTree().getTree(), exercises);
		// No block left unassigned means the allocation placed both blocks in exercises.
		waitFor(() -> exercises.getNotAssingedBlocksTableModel().getRowCount() == 0);
		// Block 25 goes to exercise 1 and block 15 to exercise 2; both fit within the maximum of
		// 30.
		assertEquals("[1 25, 2 15]", sql("select c.number, b.size from abstractcourse_block x join abstractcourse c on c.id = x.abstractcourse_id"
				+ " join block b on b.id = x.blocks_id join project p on b.project_id = p.id where p.name = ? order by c.number", "blocks").toString());
	}

	/**
	 * A new project with Monday to Friday, hours 1 to 4, and a timetable, opened as the current
	 * project.
	 */
	private static IProject project(String name) throws Exception {
		return onEdt(() -> {
			IProject project = db().createProject(name);
			for (IDay day : project.getDays()) {
				// The day limit sits in the loop condition, so any day numbered above 5 gets no
				// timeslots and each other day gets hours 1 to 4.
				for (int hour = 1; day.getDay() <= 5 && hour <= 4; hour++) {
					db().createTimeslot(day, hour);
				}
			}
			db().createTimetable(project, "t");
			Themis.getInstance().getApplicationModel().setCurrentProject(project);
			return project;
		});
	}

	private static IDatabase db() {
		return Themis.getInstance().getDatabase();
	}

	/**
	 * Opens the dialog as Stammdaten ▸ verwalten does and shows the page of the given type.
	 */
	private static <T extends Component> T openPage(Class<T> type) throws Exception {
		// setVisible is queued and then polled for, so the test thread does not depend on when
		// setVisible returns.
		later(() -> ManageMasterdataDialog.getInstance().setVisible(true));
		waitFor(() -> ManageMasterdataDialog.getInstance().isShowing() && find(ManageMasterdataDialog.getInstance(), type, p -> true) != null);
		return onEdt(() -> {
			T page = find(ManageMasterdataDialog.getInstance(), type, p -> true);
			// The page's tab is selected so that its panels are shown, ready for the finds and
			// drags.
			find(ManageMasterdataDialog.getInstance(), JTabbedPane.class, p -> true).setSelectedComponent(page);
			return page;
		});
	}

	private static void createProgram(CSCTreePanel buttons, String name, int semesters) throws Exception {
		press(buttons.getCreateItem());
		answer(name);
		JOptionPane pane = waitForOptionPane();
		onEdt(() -> {
			((JSpinner) ((Object[]) pane.getMessage())[1]).setValue(semesters);
			return null;
		});
		answer(JOptionPane.OK_OPTION);
		// Returns once the tree text shows the new program with children, for example "Inf(".
		waitFor(() -> dump((TreeNode) buttons.getTree().getModel()).contains(name + "("));
	}

	/**
	 * Waits for the algorithm's status dialog, and closes it with OK once the algorithm is done.
	 */
	private static void runAlgorithm() throws Exception {
		// Being submittable is taken as the sign that the algorithm has finished; the dialog
		// closes after submit.
		waitFor(() -> find(AlgorithmStatusDialog.class) != null);
		AlgorithmStatusDialog dialog = onEdt(() -> find(AlgorithmStatusDialog.class));
		waitFor(() -> dialog.isSubmitable());
		click(dialog, SubmitAction.class);
		waitFor(() -> !dialog.isShowing());
	}

	private static <T> T find(Class<T> windowType) {
		// Only showing windows count, so disposed dialogs from earlier runs are skipped.
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && windowType.isInstance(w)) {
				return windowType.cast(w);
			}
		}
		return null;
	}

	private static void press(JButton button) {
		later(() -> button.doClick());
	}

	/**
	 * Clicks the first button in the container whose action is of the given type.
	 */
	private static void click(Container container, Class<? extends Action> action) throws Exception {
		// The button is looked up on the event thread, and the click is then queued so that any
		// dialog it opens can be answered.
		press(onEdt(() -> find(container, JButton.class, b -> action.isInstance(b.getAction()))));
	}

	private static JSpinner spinner(Container container, Object model) {
		return find(container, JSpinner.class, s -> s.getModel() == model);
	}

	private static JButton blockButton(Container container, String tooltipKey) {
		return find(container, JButton.class, b -> Messages.getString(tooltipKey).equals(b.getToolTipText()));
	}

	private static void select(JTree tree, TreeNode node) throws Exception {
		onEdt(() -> {
			selectNow(tree, node);
			return null;
		});
	}

	private static void selectNow(JTree tree, TreeNode node) {
		LinkedList<Object> path = new LinkedList<Object>();
		// Walks up to the root and prepends each node, so the path runs from root to node as
		// TreePath requires. It must run on the event thread.
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.addFirst(n);
		}
		tree.setSelectionPath(new TreePath(path.toArray()));
	}

	/**
	 * Drags the first entry of one list of the panel onto another with the mouse.
	 */
	private static void drag(Container panel, ListModel from, ListModel to) throws Exception {
		// Screen points are computed on the event thread. The start is 10 pixels into the first
		// cell, halfway down; the end is the target's horizontal middle, 5 pixels from its top.
		Point[] points = onEdt(() -> {
			JList source = find(panel, JList.class, l -> l.getModel() == from);
			JList target = find(panel, JList.class, l -> l.getModel() == to);
			Rectangle cell = source.getCellBounds(0, 0);
			Point start = new Point(cell.x + 10, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(start, source);
			Point end = new Point(target.getWidth() / 2, 5);
			SwingUtilities.convertPointToScreen(end, target);
			return new Point[] { start, end };
		});
		// The Robot runs on the test thread, because the events it produces are handled on the
		// event thread.
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(points[0].x, points[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moving in 20 steps, 20 ms apart, lets the drag be recognized. For example, from
		// (100,200) to (300,220), step 10 reaches (200,210).
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(points[0].x + (points[1].x - points[0].x) * i / 20, points[0].y + (points[1].y - points[0].y) * i / 20);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/**
	 * The tree below the node as text: activities with their teachers and required resources,
	 * modules with their mandatory and optional curricula, block lists with their sizes.
	 */
	private static String dump(TreeNode node) {
		StringBuilder b = new StringBuilder();
		// The root is not printed, so the dump of a page model starts with "(".
		if (node.getParent() != null) {
			b.append(node);
		}
		if (node instanceof AbstractCSCPageEntryCourseModel) {
			// Block sizes follow the node's text, each after a blank, as in "Pflichtblöcke 20 20".
			for (CSCPageEntryCourseBlockModel block : ((AbstractCSCPageEntryCourseModel) node).getBlocks()) {
				b.append(' ').append(block.getSize());
			}
		}
		if (node.getChildCount() > 0) {
			b.append('(');
			for (int i = 0; i < node.getChildCount(); i++) {
				b.append(i > 0 ? ", " : "").append(dump(node.getChildAt(i)));
			}
			b.append(')');
		}
		// Teacher and resource lists follow an activity's children, giving text such as "Ereignis
		// 1[T1][Beamer]".
		if (node instanceof ModulePageEntryActivityModel) {
			b.append(names(((ModulePageEntryActivityModel) node).getTeacherModel()));
			b.append(names(((ModulePageEntryActivityModel) node).getRequiredResources()));
		}
		if (node instanceof ModulePageEntryModel) {
			b.append(names(((ModulePageEntryModel) node).getMandatoryCSC()));
			b.append(names(((ModulePageEntryModel) node).getOptionalCSC()));
		}
		return b.toString();
	}

	private static String names(ListModel model) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++) {
			// The list's toString gives "[a, b]", or "[]" for an empty model.
			names.add(model.getElementAt(i).toString());
		}
		return names.toString();
	}

	private static <T> T find(Component component, Class<T> type, Predicate<T> condition) {
		// The component itself is checked before its children; the search is depth-first, and the
		// first match wins.
		if (type.isInstance(component) && condition.test(type.cast(component))) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The rows of a query on the committed database, the columns of a row joined by blanks.
	 */
	private static List<String> sql(String query, Object... parameters) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Opens its own connection to the in-memory database and closes it when done; the rows are
		// read separately from the application's session.
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:themis", "sa", "")) {
			PreparedStatement statement = connection.prepareStatement(query);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters are 1-based.
				statement.setObject(i + 1, parameters[i]);
			}
			ResultSet result = statement.executeQuery();
			while (result.next()) {
				// Each column is read as its string form, so numbers appear as text, as in
				// "Analysis 25 0".
				StringBuilder row = new StringBuilder(result.getString(1));
				for (int i = 2; i <= result.getMetaData().getColumnCount(); i++) {
					row.append(' ').append(result.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
