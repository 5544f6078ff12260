/*
 * Swing action that runs a block partition algorithm on CSC preferences from the master data
 * dialog. It listens to a CSCPageModel as a tree model and stays enabled only while some top-level
 * child of that model has children of its own. When fired, it offers to save unsaved changes and
 * picks a block partition algorithm from the application's algorithm component, asking only when
 * there are several. It then opens an AlgorithmStatusDialog with that algorithm and the stored
 * preferences list as its single parameter.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockPartitionAlgorithm;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmStatusDialogModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.view.dialog.algorithmDialog.AlgorithmStatusDialog;
import de.welvelia.themis.gui.view.dialog.masterdata.ManageMasterdataDialog;
import de.welvelia.themis.gui.widget.component.SingleSelectionChooser;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class BlockPartitionAlgorithmAction extends AbstractExtendedAction
    implements TreeModelListener
{
    private static final long       serialVersionUID = -2195804773439401575L;

    /**
     * A private copy of the preferences given to the two-argument constructor, so later changes to
     * the caller's collection are not seen. It is null when only the one-argument constructor ran,
     * and the algorithm then receives null as its parameter.
     */
    private List<ICSCPreferences>   modules;
    private final ISubmitable       submitable;

    public BlockPartitionAlgorithmAction(ISubmitable pSubmitable)
    {
        super(Messages.getString("BlockPartitionAlgorithmAction.Title"),
              Messages.getString("BlockPartitionAlgorithmAction.Tooltip"),
              IconLoader.createIcon("block_algo.png"));
        submitable = pSubmitable;

        // The submitable must be a non-null CSCPageModel, since it is cast and used at once to
        // register this listener.
        CSCPageModel model = (CSCPageModel) submitable;
        model.addTreeModelListener(this);
        setEnabled(canRun(model));
    }

    public BlockPartitionAlgorithmAction(ISubmitable pSubmitable, Collection<ICSCPreferences> modules)
    {
        this(pSubmitable);

        // The ArrayList copy constructor throws NullPointerException on a null collection, so
        // modules must not be null here.
        this.modules = new ArrayList<ICSCPreferences>(modules);
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        ManageMasterdataDialog dialog = Themis.getInstance().getMasterDataDialog();

        // Answering No aborts the run. Yes, or closing the prompt, submits the page and continues.
        if (submitable.isModified())
        {
            int option = JOptionPane.showConfirmDialog(dialog,
            			Messages.getString("BlockPartitionAlgorithmAction.WantSave"),
            			Messages.getString("BlockPartitionAlgorithmAction.UndavedData"),
                                                       JOptionPane.YES_NO_OPTION);

            if (option == JOptionPane.NO_OPTION) return;
            submitable.submit();
        }

        IBlockPartitionAlgorithm blockPartitionAlgorithm;

        List<IBlockPartitionAlgorithm> blockPartitionAlgorithms =
                                  Themis.getInstance().getAlgoritmComponent().getBlockPartitionAlgorithms();

        // With no algorithm the user gets a message and the method returns. Exactly one is taken
        // without a prompt, and more open the chooser.
        if (blockPartitionAlgorithms.size() == 0)
        {
            JOptionPane.showMessageDialog(dialog,
                                      Messages.getString("BlockPartitionAlgorithmAction.NoAlgorithm"));
            return;
        }

        if (blockPartitionAlgorithms.size() == 1)
        {
            blockPartitionAlgorithm = blockPartitionAlgorithms.get(0);
        }
        else
        {
            SingleSelectionChooser selectionChooser =
                new SingleSelectionChooser(blockPartitionAlgorithms, blockPartitionAlgorithms, false);

            // Any result other than CANCEL_OPTION or closing the dialog proceeds with the chooser's
            // selection.
            int option = JOptionPane.showConfirmDialog(dialog,
                selectionChooser,
                Messages.getString("BlockPartitionAlgorithmAction.SelectAlgorithm"),
                JOptionPane.CANCEL_OPTION);

            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;

            // A null selection falls through to the check below, and then nothing runs.
            blockPartitionAlgorithm = (IBlockPartitionAlgorithm) selectionChooser.getSelectedAlgorithm();
        }

        if (blockPartitionAlgorithm != null)
        {
            List<IAlgorithm> algoList = new ArrayList<IAlgorithm>();
            algoList.add(blockPartitionAlgorithm);

            ArrayList<Object> parameterList = new ArrayList<Object>();
            parameterList.add(modules);

            AlgorithmStatusDialogModel model = new AlgorithmStatusDialogModel(algoList, parameterList);
            // The master data dialog fetched at the start becomes the owner of the status dialog.
            AlgorithmStatusDialog algoDialog = new AlgorithmStatusDialog(model, dialog);
            algoDialog.setVisible(true);
        }
    }

    @Override
	public void treeNodesChanged(TreeModelEvent e)
    {
        // These callbacks read the model from the event source rather than the stored submitable,
        // so the cast requires the source to be a CSCPageModel.
        CSCPageModel model = (CSCPageModel) e.getSource();
        setEnabled(canRun(model));
    }

    @Override
	public void treeNodesInserted(TreeModelEvent e)
    {
        CSCPageModel model = (CSCPageModel) e.getSource();
        setEnabled(canRun(model));
    }

    @Override
	public void treeNodesRemoved(TreeModelEvent e)
    {
        CSCPageModel model = (CSCPageModel) e.getSource();
        setEnabled(canRun(model));
    }

    @Override
	public void treeStructureChanged(TreeModelEvent e)
    {
        CSCPageModel model = (CSCPageModel) e.getSource();
        setEnabled(canRun(model));
    }

    /**
     * Returns true as soon as one top-level child has at least one child. For example, children
     * holding 0, 0 and 2 nodes give true, while no children or only empty children give false.
     */
    private boolean canRun(CSCPageModel model)
    {
        int childCount = model.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if (model.getChildAt(i).getChildCount() > 0) return true;
        }
        return false;
    }
}
