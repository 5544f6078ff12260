/*
 * Swing action that runs a block allocation algorithm over module entries from the master data
 * dialog. It registers on the module page model as a tree listener and stays enabled only while
 * that model has at least one child. When fired, it first deals with unsaved page changes. It then
 * takes a block allocation algorithm from the application's algorithm component, asking the user
 * only when there are several. Finally it opens an AlgorithmStatusDialog that gets that algorithm
 * and the modules of the stored page entries. Any non-null submitable must be a ModulePageModel,
 * because both the constructor and the listener methods cast it.
 */
package de.welvelia.themis.gui.control.action.masterdata;

import de.welvelia.themis.algorithm.interfaces.IAlgorithm;
import de.welvelia.themis.algorithm.interfaces.consistency.IBlockAllocationAlgorithm;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.AbstractExtendedAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.algorithmDialog.AlgorithmStatusDialogModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageEntryModel;
import de.welvelia.themis.gui.model.masterdata.module.ModulePageModel;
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

public class BlockAllocationAlgorithmAction extends AbstractExtendedAction
    implements TreeModelListener
{
    private static final long                  serialVersionUID = 7361867707397175246L;

    /**
     * Entries whose modules are handed to the algorithm. The collection is kept by reference and
     * read only when the action fires, so changes the caller makes later are seen. It is null when
     * only the one-argument constructor ran.
     */
    private         Collection<ModulePageEntryModel> pageEntryModels;
    private final   ISubmitable                      submitable;


    public BlockAllocationAlgorithmAction(ISubmitable pSubmitable)
    {
        super(Messages.getString("BlockAllocationAlgorithmAction.Title"),
            Messages.getString("BlockAllocationAlgorithmAction.Tooltip"),
            IconLoader.createIcon("block_algo.png"));

        // A null submitable skips listener registration and leaves the enabled state untouched.
        if (pSubmitable != null)
        {
            submitable = pSubmitable;
            // This cast makes ModulePageModel a requirement; any other ISubmitable throws
            // ClassCastException here.
            ModulePageModel model = (ModulePageModel) pSubmitable;
            model.addTreeModelListener(this);

            // Sets the initial state from the current child count; the four tree callbacks below
            // keep it in step afterwards.
            setEnabled(model.getChildCount() > 0);
        }
        else
        {
            submitable = null;
        }
    }

    /**
     * Delegating first means listener registration and the initial enabled state are done before
     * the entries are stored.
     */
    public BlockAllocationAlgorithmAction(ISubmitable submitable, Collection<ModulePageEntryModel> pageEntryModels)
    {
        this(submitable);
        
        this.pageEntryModels = pageEntryModels;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        ManageMasterdataDialog dialog = Themis.getInstance().getMasterDataDialog();

        // Only answering No aborts the run. Yes, or closing the prompt (CLOSED_OPTION is not
        // NO_OPTION), submits the page and continues.
        if (submitable.isModified())
        {
            int option = JOptionPane.showConfirmDialog(dialog,
                Messages.getString("BlockAllocationAlgorithmAction.WantSave"),
                Messages.getString("BlockAllocationAlgorithmAction.UnsavedData"),
                JOptionPane.YES_NO_OPTION);

            if (option == JOptionPane.NO_OPTION) return;
            submitable.submit();
        }

        IBlockAllocationAlgorithm blockAllocationAlgorithm;

        List<IBlockAllocationAlgorithm> blockAllocationAlgorithms =
                                  Themis.getInstance().getAlgoritmComponent().getBlockAllocationAlgorithms();

        // With no registered algorithm the user gets a message and nothing runs.
        if (blockAllocationAlgorithms.size() == 0)
        {
            JOptionPane.showMessageDialog(dialog,
                                      Messages.getString("BlockAllocationAlgorithmAction.NoAlgorithm"));
            return;
        }

        // Exactly one algorithm is used without a prompt; two or more are offered in a chooser.
        if (blockAllocationAlgorithms.size() == 1)
        {
            blockAllocationAlgorithm = blockAllocationAlgorithms.get(0);
        }
        else
        {
            SingleSelectionChooser selectionChooser =
                new SingleSelectionChooser(blockAllocationAlgorithms, blockAllocationAlgorithms, false);

            // CANCEL_OPTION here is used as the option type. Any answer other than cancel or
            // closing the dialog continues with the chooser's selection.
            int option = JOptionPane.showConfirmDialog(dialog,
                selectionChooser,
                Messages.getString("BlockAllocationAlgorithmAction.SelectAlgorithm"),
                JOptionPane.CANCEL_OPTION);

            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) return;

            // The chooser's selection is cast back to the block allocation interface. A null
            // result reaches the check below, and then nothing runs.
            blockAllocationAlgorithm = (IBlockAllocationAlgorithm) selectionChooser.getSelectedAlgorithm();
        }

        if (blockAllocationAlgorithm != null)
        {
            List<IAlgorithm> algoList = new ArrayList<IAlgorithm>();
            algoList.add(blockAllocationAlgorithm);

            ArrayList<Object> parameterList = new ArrayList<Object>();
            
            // The list stays null when the action was built without entries, and that null is
            // still added as the single parameter. Otherwise modules are collected in the entries'
            // iteration order.
            ArrayList<IModule> moduleList = null;
            
            if(pageEntryModels != null)
            {
                moduleList = new ArrayList<IModule>();
                
                for(ModulePageEntryModel module : pageEntryModels)
                {
                    moduleList.add(module.getModule());
                }
            }
                
            parameterList.add(moduleList);

            // The status dialog model gets exactly one algorithm and one parameter, the module
            // list or null.
            AlgorithmStatusDialogModel model = new AlgorithmStatusDialogModel(algoList, parameterList);
            AlgorithmStatusDialog algoDialog = new AlgorithmStatusDialog(model, Themis.getInstance().getMasterDataDialog());
            algoDialog.setVisible(true);
        }
    }

    /**
     * Each of the four tree callbacks ignores the event details and recomputes the enabled state
     * from the stored submitable's child count.
     */
    public void treeNodesChanged(TreeModelEvent e)
    {
        ModulePageModel model = (ModulePageModel) submitable;
        setEnabled(model.getChildCount() > 0);
    }

    public void treeNodesInserted(TreeModelEvent e)
    {
      ModulePageModel model = (ModulePageModel) submitable;
      setEnabled(model.getChildCount() > 0);
    }

    public void treeNodesRemoved(TreeModelEvent e)
    {
      ModulePageModel model = (ModulePageModel) submitable;
      setEnabled(model.getChildCount() > 0);
    }

    public void treeStructureChanged(TreeModelEvent e)
    {
        ModulePageModel model = (ModulePageModel) submitable;
        setEnabled(model.getChildCount() > 0);
    }
}
