/*
 * Shows the CSC masterdata as a toolbar, a tree on the left and a detail area on the right. The
 * detail area is a card layout with four cards. A CSCController is given this page and the tree;
 * the show methods hand a model to the matching detail panel and switch the card. The page model
 * is restored before the tree panel is built from it, and both the toolbar and the tree use that
 * same model.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.masterdata.CSCController;
import de.welvelia.themis.gui.interfaces.IMasterdataPage;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryMandatoryModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryOptionalModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntrySemesterModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.util.ToolbarFactory;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.CSCTreePanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.DegreeProgramPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.MandatoryPanel;
import de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage.OptionalPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CSCPage extends JPanel implements IMasterdataPage {

    private static final long serialVersionUID = -3789320948371676262L;

    /**
     * Holds the cards "empty", "degreeProgram", "mandatoryPanel" and "optionalPanel". The names
     * passed to show must match them exactly; CardLayout ignores a name it does not know.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel centerContainerPanel = new JPanel(cardLayout);

    private final CSCPageModel cSCPageModel; // model

    private final DegreeProgramPanel degreeProgramPanel = new DegreeProgramPanel();
    private final JPanel emptyPanel;
    private final MandatoryPanel mandatoryPanel;
    private final OptionalPanel optionalPanel;

    private final CSCTreePanel tree;

    public CSCPage() {
        super(new BorderLayout());

        // init
        cSCPageModel = new CSCPageModel();

        // Both panels share the page model, while the degree program panel is built without it.
        mandatoryPanel = new MandatoryPanel(cSCPageModel);
        optionalPanel = new OptionalPanel(cSCPageModel);
        emptyPanel = new JPanel();

        centerContainerPanel.add(emptyPanel, "empty"); //$NON-NLS-1$
        centerContainerPanel.add(degreeProgramPanel, "degreeProgram"); //$NON-NLS-1$
        centerContainerPanel.add(mandatoryPanel, "mandatoryPanel");
        centerContainerPanel.add(optionalPanel, "optionalPanel");

        // construct
        add(ToolbarFactory.createMasterdataPageToolbar(cSCPageModel),
                BorderLayout.NORTH);

        // Restored after the toolbar is attached and before the tree panel reads the model.
        cSCPageModel.restore();

        // tree
        CSCController control = new CSCController(this);

        // The controller has to exist before the tree panel, which takes it; only then can the
        // controller be given the JTree.
        tree = new CSCTreePanel(control, cSCPageModel);
        control.setTree(tree.getTree());

        // split Panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                tree,

                // container
                centerContainerPanel);
        add(splitPane);
    }

    /**
     * Returns the same object as getModel.
     */
    public CSCPageModel getcSCPageModel() {
        return cSCPageModel;
    }

    @Override
    public String getHelpMessage() {
        return Messages.getString("CSCPage.Help"); //$NON-NLS-1$
    }

    @Override
    public CSCPageModel getModel() {
        return cSCPageModel;
    }

    public CSCTreePanel getTree() {
        return tree;
    }

    /**
     * Each show method sets the panel's model first and then flips the card; the panel keeps that
     * model until the next call.
     */
    public void showDegreeProgram(final CSCPageEntrySemesterModel model) {
        degreeProgramPanel.setModel(model);
        cardLayout.show(centerContainerPanel, "degreeProgram");
    }

    public void showMandatory(
                               final CSCPageEntryMandatoryModel cSCPageEntryMandatoryModel) {
        mandatoryPanel.setModel(cSCPageEntryMandatoryModel);
        cardLayout.show(centerContainerPanel, "mandatoryPanel");
    }

    /**
     * Leaves the models of the hidden panels as they are and only shows the blank card.
     */
    public void showNothing() {
        cardLayout.show(centerContainerPanel, "empty");
    }

    public void showOptional(
                              final CSCPageEntryOptionalModel cSCPageEntryOptionalModell) {
        optionalPanel.setModel(cSCPageEntryOptionalModell);
        cardLayout.show(centerContainerPanel, "optionalPanel");
    }
}
