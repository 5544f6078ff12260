/*
 * Panel holding a scrolling tree that displays a FeasibilityEvaluationModel; it listens to the
 * application model and hides the tree while no project is current.
 */
package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.model.FeasibilityEvaluationModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class PenalytyPanel extends JPanel implements
		IApplicationModelChangeListener {
	private static final long serialVersionUID = -282461589146914195L;
	private final JTree tree;

	public PenalytyPanel() {
		super(new BorderLayout());
		tree = new JTree();
		add(new JScrollPane(tree));
		Themis.getInstance().getApplicationModel().addListener(this);
	}

	public PenalytyPanel(FeasibilityEvaluationModel model) {
		this();
		setModel(model);
	}

	public void applicationModelChanged(ApplicationModel applicationModel) {
		if (applicationModel.getCurrentProject() != null) {
			tree.setVisible(true);
		} else {
			tree.setVisible(false);
		}

	}

	public FeasibilityEvaluationModel getModel() {
		// The cast holds only after setModel has installed a FeasibilityEvaluationModel; the
		// no-argument constructor leaves the tree's own default model in place.
		return (FeasibilityEvaluationModel) tree.getModel();
	}

	public void setModel(FeasibilityEvaluationModel model) {
		tree.setModel(model);
	}

}
