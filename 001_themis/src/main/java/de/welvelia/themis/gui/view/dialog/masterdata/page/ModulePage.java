/*
 * Shows the module masterdata as a toolbar, a tree on the left and a card-layout detail area on
 * the right. The detail area has eight cards: one blank card and one per kind of tree entry. A
 * ModulePageController listens to the page model's tree events and, once given the JTree, calls
 * the show methods. Each show method hands the entry model to its panel, switches the card, then
 * revalidates and repaints the page. The toolbar, the tree panel and the exercise panel all work
 * on the single page model.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.ModulePageController;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryActivityModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryExerciseModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryLectureModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialGroupModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryTutorialModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ActivityPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExerciseGroupPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ExercisePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.LecturePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ModulePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.ModuleTreePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.TutorialGroupPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.modulePage.TutorialPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class ModulePage extends JPanel implements IMasterdataPage {

    private static final long serialVersionUID = 547973023456414948L;

    /**
     * Each detail panel is created once and reused; only its model changes between selections.
     */
    private final ActivityPanel activityPanel; // activity

    private final CardLayout cardLayout = new CardLayout();
    private final JPanel centerContainerPanel = new JPanel(cardLayout);

    /**
     * Blank card shown by showNothing.
     */
    private final JPanel emptyPanel = new JPanel(); // empty

    private final ExerciseGroupPanel exerciseGroupPanel; // exerciseGroup

    private final ExercisePanel exercisePanel; // exercise

    private final LecturePanel lecturePanel; // lecture

    private final ModulePanel modulePanel; // module
    /**
     * Single model behind the toolbar, the tree panel, the exercise panel and the controller's
     * tree events.
     */
    private final ModulePageModel pageModel = new ModulePageModel();

    private final ModuleTreePanel tree;
    private final TutorialGroupPanel tutorialGroupPanel; // tutorialGroup
    private final TutorialPanel tutorialPanel; // tutorial

    public ModulePage() {
        super(new BorderLayout());

        modulePanel = new ModulePanel();
        // Of the detail panels, only the exercise panel is given the page model.
        exercisePanel = new ExercisePanel(pageModel);
        tutorialPanel = new TutorialPanel();
        lecturePanel = new LecturePanel();
        exerciseGroupPanel = new ExerciseGroupPanel();
        tutorialGroupPanel = new TutorialGroupPanel();

        // Built before the tree panel, which takes it as an argument.
        ModulePageController control = new ModulePageController(this);

        activityPanel = new ActivityPanel();

        // attach
        centerContainerPanel.add(emptyPanel, "empty"); //$NON-NLS-1$
        centerContainerPanel.add(modulePanel, "modulePanel"); //$NON-NLS-1$
        centerContainerPanel.add(exercisePanel, "exercisePanel"); //$NON-NLS-1$
        centerContainerPanel.add(tutorialPanel, "tutorialPanel"); //$NON-NLS-1$
        centerContainerPanel.add(lecturePanel, "lecturePanel"); //$NON-NLS-1$
        centerContainerPanel.add(exerciseGroupPanel, "exerciseGroupPanel"); //$NON-NLS-1$
        centerContainerPanel.add(tutorialGroupPanel, "tutorialGroupPanel"); //$NON-NLS-1$
        centerContainerPanel.add(activityPanel, "activityPanel");

        // construct
        pageModel.addTreeModelListener(control);
        add(ToolbarFactory.createMasterdataPageToolbar(pageModel),
                BorderLayout.NORTH);

        pageModel.cancel(); // restore

        // tree

        tree = new ModuleTreePanel(control, pageModel);
        // The tree is handed over last because the tree panel needs the controller to be built
        // first.
        control.setTree(tree.getTree());

        // split Panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,

                tree,

                // container
                centerContainerPanel);
        add(splitPane);
    }

    public void cancel() {

    }

    @Override
    public String getHelpMessage() {
        return Messages.getString("ModulePage.Help"); //$NON-NLS-1$
    }

    /**
     * Same object as getPageModel, typed for the IMasterdataPage interface.
     */
    @Override
    public ModulePageModel getModel() {
        return pageModel;
    }

    public ModulePageModel getPageModel() {
        return pageModel;
    }

    public ModuleTreePanel getTree() {
        return tree;
    }

    public void showActivity(
                              final ModulePageEntryActivityModel treeNode) {
        // All show methods follow the same three steps: set the model, switch the card, then
        // revalidate and repaint so the new card's layout is recomputed and drawn.
        activityPanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "activityPanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showExercise(
                              final ModulePageEntryExerciseModel treeNode) {
        exercisePanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "exercisePanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showExerciseGroup(
                                   final ModulePageEntryExerciseGroupModel treeNode) {
        exerciseGroupPanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "exerciseGroupPanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showLecture(final ModulePageEntryLectureModel treeNode) {
        lecturePanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "lecturePanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showModule(final ModulePageEntryModel treeNode) {
        modulePanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "modulePanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    /**
     * Changes no panel model, so the hidden panels keep whatever entry they showed last.
     */
    public void showNothing() {
        cardLayout.show(centerContainerPanel, "empty"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showTutorial(
                              final ModulePageEntryTutorialModel treeNode) {
        tutorialPanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "tutorialPanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }

    public void showTutorialGroup(
                                   final ModulePageEntryTutorialGroupModel treeNode) {
        tutorialGroupPanel.setModel(treeNode);
        cardLayout.show(centerContainerPanel, "tutorialGroupPanel"); //$NON-NLS-1$
        revalidate();
        repaint();
    }
}
