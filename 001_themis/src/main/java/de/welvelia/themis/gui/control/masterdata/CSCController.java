package de.welvelia.themis.gui.control.masterdata;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IMasterDataEntryEditController;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryMandatoryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryOptionalModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntrySemesterModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.CSCPage;

import java.text.ParseException;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;

/**
 * Controller of the CSC page: items are degree programs, sub items their semesters, or stand-alone
 * semesters when no program is selected. Shows the editor of the selected node.
 */
public class CSCController implements IMasterDataEntryEditController, TreeSelectionListener {

    private final CSCPage page;
    private JTree tree;

    public CSCController(CSCPage page) {
        this.page = page;
    }

    /**
     * A program with its semesters, for example "Semester 1" to "Semester 6".
     */
    @Override
    public void createItem() {
        CSCPageModel model = page.getModel();
        String name = askName(Messages.getString("CSCController.ProgramName"), null, model, null);
        if (name == null) {
            return;
        }
        JSpinner semesters = new JSpinner(new SpinnerNumberModel(6, 1, 99, 1));
        if (JOptionPane.showConfirmDialog(tree, new Object[] { Messages.getString("CSCController.NumberOfSemesters"), semesters }, name,
                JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // Text typed but not yet committed counts; text that cannot be parsed is dropped.
            try {
                semesters.commitEdit();
            } catch (ParseException e) {
            }
            model.createCSCPageEntryModel(name, (Integer) semesters.getValue());
            EntryDialogs.selectChild(tree, model, name);
        }
    }

    @Override
    public void createSubItem() {
        TreeNode node = (TreeNode) tree.getLastSelectedPathComponent();
        while (node != null && !(node instanceof CSCPageEntryModel)) {
            node = node.getParent();
        }
        if (node == null) {
            CSCPageModel model = page.getModel();
            String name = askName(Messages.getString("CSCController.SemesterName"), null, model, null);
            if (name != null) {
                model.createCSCPageEntrySemesterModel(name);
                EntryDialogs.selectChild(tree, model, name);
            }
        } else {
            CSCPageEntryModel program = (CSCPageEntryModel) node;
            String name = askName(Messages.getString("CSCController.SemesterName"), "Semester " + (program.getChildCount() + 1), program, null); //$NON-NLS-1$
            if (name != null) {
                CSCPageEntrySemesterModel semester = new CSCPageEntrySemesterModel(program, name);
                program.addSemester(semester);
                EntryDialogs.select(tree, semester);
            }
        }
    }

    @Override
    public void deleteItem() {
        Object node = tree.getLastSelectedPathComponent();
        if (node instanceof CSCPageEntryModel) {
            page.getModel().remove((CSCPageEntryModel) node);
        }
    }

    @Override
    public void deleteSubItem() {
        Object node = tree.getLastSelectedPathComponent();
        if (node instanceof CSCPageEntrySemesterModel) {
            CSCPageEntrySemesterModel semester = (CSCPageEntrySemesterModel) node;
            if (semester.getParent() instanceof CSCPageEntryModel) {
                ((CSCPageEntryModel) semester.getParent()).remove(semester);
            } else {
                page.getModel().remove(semester);
            }
        }
    }

    @Override
    public void renameItem() {
        Object node = tree.getLastSelectedPathComponent();
        if (node instanceof CSCPageEntryModel) {
            CSCPageEntryModel program = (CSCPageEntryModel) node;
            String name = askName(Messages.getString("CSCController.ProgramName"), program.toString(), page.getModel(), program);
            if (name != null) {
                program.setName(name);
                page.getModel().sortChildren();
                EntryDialogs.select(tree, program);
            }
        }
    }

    /**
     * A semester of a program keeps the program's prefix; only the part after it is asked.
     */
    @Override
    public void renameSubItem() {
        Object node = tree.getLastSelectedPathComponent();
        if (node instanceof CSCPageEntrySemesterModel) {
            CSCPageEntrySemesterModel semester = (CSCPageEntrySemesterModel) node;
            String name = askName(Messages.getString("CSCController.SemesterName"), semester.toString(), semester.getParent(), semester);
            if (name != null) {
                semester.setName(name);
                page.getModel().sortChildren();
                EntryDialogs.select(tree, semester);
            }
        }
    }

    public void setTree(JTree tree) {
        this.tree = tree;
        tree.addTreeSelectionListener(this);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        Object node = tree.getLastSelectedPathComponent();
        if (node instanceof CSCPageEntrySemesterModel) {
            page.showDegreeProgram((CSCPageEntrySemesterModel) node);
        } else if (node instanceof CSCPageEntryMandatoryModel) {
            page.showMandatory((CSCPageEntryMandatoryModel) node);
        } else if (node instanceof CSCPageEntryOptionalModel) {
            page.showOptional((CSCPageEntryOptionalModel) node);
        } else {
            page.showNothing();
        }
    }

    /**
     * The CSC names of a program's semesters are "program|word number", which is how the model
     * groups them when it loads them again. So no name may hold a bar, and a semester of a program
     * needs a name like "Semester 3".
     */
    private String askName(String question, String initial, TreeNode parent, Object entry) {
        String name = EntryDialogs.askName(tree, question, initial, Collections.list(parent.children()), entry);
        if (name != null && name.contains("|")) { //$NON-NLS-1$
            JOptionPane.showMessageDialog(tree, Messages.getString("CSCController.NoBar"));
            return null;
        }
        if (name != null && parent instanceof CSCPageEntryModel && !name.matches("\\w+ \\d+")) { //$NON-NLS-1$
            JOptionPane.showMessageDialog(tree, Messages.getString("CSCController.SemesterForm"));
            return null;
        }
        return name;
    }
}
