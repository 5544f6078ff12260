/*
 * Acts as both the Swing tree model and the root node of the curriculum editor tree, holding
 * curriculum entries first and stand-alone semester entries after them. init reads the current
 * project's CSCs and builds the tree from them, and restore and cancel rebuild it the same way,
 * dropping unsaved edits. Edits report through the valueForPath methods and the fire methods,
 * which send tree events and set the modified flag; a change of that flag notifies the submitable
 * listeners. submit runs save inside a database transaction, and save walks the tree twice: once
 * to collect the CSCs and blocks still referenced, deleting the rest from the project, and once to
 * create or edit the database objects for each node.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.gui.interfaces.ISavable;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Model der Curiculum Komponente
 * 
 */
public class CSCPageModel implements TreeModel, TreeNode, ISubmitable, ISavable
{

    /** ICSCPageEntry Modul Liste der Komponente */
    private final List<CSCPageEntryModel> cSCPageEntryModel;

    /** ICSCPageEntrySemester Modul Liste der Komponente */
    private final List<CSCPageEntrySemesterModel> cscPageEntrySemesterModel;

    /** Liste aller TreeModelListener */
    private final LinkedList<TreeModelListener> listener = new LinkedList<TreeModelListener>();

    /** Flag das anzeigt, ob dieses Model geändert wurde */
    private boolean modified;

    /** Menge aller ISubmitableListener */
    private final Set<ISubmitableListener> submitleListener;

    /**
     * Erstellt ein neues CSC Model
     */
    public CSCPageModel()
    {
        // Both child lists are SortedLists, and the child indexes sent in tree events are
        // positions in these lists.
        cSCPageEntryModel = new SortedList<CSCPageEntryModel>();
        cscPageEntrySemesterModel = new SortedList<CSCPageEntrySemesterModel>();
        // The set is backed by a WeakHashMap, so registering here does not keep a listener
        // reachable, and a collected listener drops out of the set.
        submitleListener = Collections.newSetFromMap(new WeakHashMap<ISubmitableListener, Boolean>());
        // init reads from the current project through the Themis singleton, so an application
        // model with a current project must exist before this model is built.
        init();
        setModified(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addSubmitableListener(ISubmitableListener submitableListener)
    {
        submitleListener.add(submitableListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addTreeModelListener(TreeModelListener treeModelListener)
    {
        // Tree listeners are held strongly, in registration order, and each fire method notifies
        // them in that order.
        listener.add(treeModelListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        restore();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<TreeNode> children()
    {
        // Curriculum entries are enumerated before semesters, which is the same order getChildAt
        // and getIndex number them in.
        return new Enumeration<TreeNode>()
        {
            Iterator<CSCPageEntryModel> iter1;
            Iterator<CSCPageEntrySemesterModel> iter2;
            {
                iter1 = cSCPageEntryModel.iterator();
                iter2 = cscPageEntrySemesterModel.iterator();
            }

            @Override
            public boolean hasMoreElements()
            {
                if (iter1.hasNext() == false && iter2.hasNext() == false)
                {
                    return false;
                }
                return true;
            }

            @Override
            public TreeNode nextElement()
            {

                // Once the curriculum iterator is used up, elements come from the semester
                // iterator; calling this after both are empty throws from the iterator.
                return iter1.hasNext() ? iter1.next() : iter2.next();

            }
        };
    }

    /**
     * Erzeugt ein neues CSCPageEntryModel für ein Curriculum mit mehreren Semestern.
     * 
     * @param inputName
     *            Name des Curriculums
     * @param number
     *            Wie viele Semester werden later in diesem Curiculum benötigt
     */
    public void createCSCPageEntryModel(String inputName, int number)
    {
        // The curriculum starts with an empty CSC list, and its semesters have no CSC until save
        // creates one for each.
        CSCPageEntryModel em = new CSCPageEntryModel(this, inputName, new LinkedList<ICSC>());
        cSCPageEntryModel.add(em);
        for (int i = 0; i < number; i++)
        {
            // Because the parent is a curriculum entry and "Semester 1" has no "|" prefix, the
            // semester constructor prepends the entry's string form, so curriculum "Math" gives
            // the stored name "Math|Semester 1".
            CSCPageEntrySemesterModel sm = new CSCPageEntrySemesterModel(em, "Semester " + (i + 1)); //$NON-NLS-1$
            em.addSemester(sm, false);
        }
        // A count of 1 means the tree was empty before this add, so the whole structure is
        // reloaded; otherwise a single insertion event is sent with the entry's index.
        if (getChildCount() == 1)
        {
            fireTreeStructureChanged();
        }
        else
        {
            valueForPathAdded(new TreePath(new Object[] { this, em }), em);
        }
    }

    /**
     * Erzeuge ein CSCPageEntrySemesterModel für ein Curiculums
     * 
     * @param inputName
     *            Name des Curiculums
     */
    public void createCSCPageEntrySemesterModel(String inputName)
    {
        // The parent is this root rather than a curriculum entry, so the semester keeps the
        // entered name without a prefix.
        CSCPageEntrySemesterModel sm = new CSCPageEntrySemesterModel(this, inputName);
        cscPageEntrySemesterModel.add(sm);
        if (getChildCount() == 1)
        {
            fireTreeStructureChanged();
        }
        else
        {
            valueForPathAdded(new TreePath(new Object[] { this, sm }), sm);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAllowsChildren()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getChild(Object parent, int index)
    {
        // Each TreeModel query is passed on to the node's own TreeNode methods, so every node type
        // decides its own children and index order.
        return ((TreeNode) parent).getChildAt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeNode getChildAt(int childIndex)
    {
        // Curricula take indexes 0 to n-1 and semesters follow. For example, with 2 curricula and
        // 3 semesters, index 3 maps to cscPageEntrySemesterModel.get(1).
        return childIndex < cSCPageEntryModel.size() ? cSCPageEntryModel.get(childIndex) : cscPageEntrySemesterModel.get(childIndex - cSCPageEntryModel.size());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildCount()
    {
        return cscPageEntrySemesterModel.size() + cSCPageEntryModel.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildCount(Object parent)
    {
        return ((TreeNode) parent).getChildCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIndex(TreeNode node)
    {
        int erg = cSCPageEntryModel.indexOf(node);
        if (erg == -1)
        {
            // Semester positions are shifted by the number of curricula, so with 2 curricula the
            // first semester reports index 2.
            return cscPageEntrySemesterModel.indexOf(node) + cSCPageEntryModel.size();
        }
        else
        {
            return erg;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeNode getParent()
    {
        // A null parent marks the root; the semester nodes climb getParent until it returns null
        // to find this model.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CSCPageModel getRoot()
    {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCancelable()
    {
        // Cancel, and submit below, are offered only while there are unsaved changes.
        return isModified();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLeaf()
    {
        // The root counts as a leaf only when it has no curriculum or semester entries.
        if (getChildCount() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLeaf(Object node)
    {
        return ((TreeNode) node).isLeaf();
    }

    /**
     * Gibt zuruck ob dieses Model geändert wurde
     * 
     * @return Flag das anzeigt, ob dieses Model geändert wurde
     */
    @Override
    public boolean isModified()
    {
        return modified;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSubmitable()
    {
        return isModified();
    }

    /**
     * Löscht ein Curriculum aus dem Model
     * 
     * @param sm
     *            Das zu löschende Curriculum
     */
    public void remove(CSCPageEntryModel sm)
    {
        // The path is root to entry, so this method handles only direct children of the root.
        TreePath treePath = new TreePath(new Object[] { this, sm });
        int[] childeIndexes = new int[1];
        // The index is taken before the entry is removed from the list, because afterwards indexOf
        // can no longer find it; the removal event needs the old position.
        childeIndexes[0] = sm.getParent().getIndex(sm);
        cSCPageEntryModel.remove(sm);
        valueForPathRemoved(treePath, childeIndexes);
    }

    /**
     * Löscht einen Semester aus dem Model
     * 
     * @param sm
     *            Der zu löschende Semester
     */
    public void remove(CSCPageEntrySemesterModel sm)
    {
        TreePath treePath = new TreePath(new Object[] { this, sm });
        int[] childeIndexes = new int[1];
        // As with curricula, the old index is read before removal so the event can report where
        // the semester was.
        childeIndexes[0] = sm.getParent().getIndex(sm);
        cscPageEntrySemesterModel.remove(sm);
        valueForPathRemoved(treePath, childeIndexes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeSubmitableListener(ISubmitableListener submitableListener)
    {
        submitleListener.remove(submitableListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTreeModelListener(TreeModelListener treeModelListener)
    {
        listener.remove(treeModelListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore()
    {
        init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save()
    {

        // First pass: a breadth-first walk of the whole tree collecting every CSC and block that
        // the tree still references.
        Queue<TreeNode> queue = new LinkedList<TreeNode>();
        List<AbstractCSCPageEntryCourseModel> courseModels = new LinkedList<AbstractCSCPageEntryCourseModel>();
        Enumeration<? extends TreeNode> en = children();
        while (en.hasMoreElements())
        {
            queue.add(en.nextElement());
        }
        HashSet<ICSC> cscSet = new HashSet<ICSC>();
        HashSet<IBlock> blockSet = new HashSet<IBlock>();
        while (!queue.isEmpty())
        {
            TreeNode stn = queue.poll();
            if (stn instanceof CSCPageEntrySemesterModel)
            {
                CSCPageEntrySemesterModel sm = (CSCPageEntrySemesterModel) stn;
                if (sm.getCsc() != null)
                {
                    cscSet.add(sm.getCsc());
                }
            }
            if (stn instanceof AbstractCSCPageEntryCourseModel)
            {
                AbstractCSCPageEntryCourseModel cm = (AbstractCSCPageEntryCourseModel) stn;
                courseModels.add(cm);
                // Each course model visited has its listeners disabled for the length of save;
                // courseModels remembers them so the loop at the end can enable them again.
                cm.setDisableListener(true);
                for (CSCPageEntryCourseBlockModel cbm : cm.getBlocks())
                {
                    if (cbm.getBlock() != null)
                    {
                        blockSet.add(cbm.getBlock());
                    }
                }
            }

            en = stn.children();
            while (en.hasMoreElements())
            {
                queue.add(en.nextElement());
            }
        }

        // CSCs und Blöcke löschen, die nicht mehr im Model vorhanden sind
        Collection<? extends ICSC> actualCSC = new HashSet<ICSC>(Themis.getInstance().getApplicationModel().getCurrentProject().getCSC());
        // The project's CSCs and blocks are copied into new sets, so removeAll below changes only
        // the copies; what remains are the objects the tree no longer references.
        Collection<? extends IBlock> actualBlock = new HashSet<IBlock>(Themis.getInstance().getApplicationModel().getCurrentProject().getBlocks());
        actualBlock.removeAll(blockSet);
        actualCSC.removeAll(cscSet);

        // Deletion of unreferenced blocks and CSCs happens before the second pass creates any new
        // objects, so newly created ones are never among those deleted.
        for (IBlock iBlock : actualBlock)
        {
            iBlock.delete();
        }

        for (ICSC icsc : actualCSC)
        {
            icsc.delete();
        }

        queue.clear();
        en = children();
        while (en.hasMoreElements())
        {
            queue.add(en.nextElement());
        }
        // Second pass, again breadth-first, so a semester is handled before its mandatory and
        // optional children. Its setCsc call hands the new mandatory preferences to the mandatory
        // model before that child is edited below.
        while (!queue.isEmpty())
        {
            TreeNode stn = queue.poll();
            if (stn instanceof CSCPageEntrySemesterModel)
            {
                CSCPageEntrySemesterModel sm = (CSCPageEntrySemesterModel) stn;
                if (sm.getCsc() == null)
                {
                    // A semester without a CSC gets a new one under its full name. The CSC is then
                    // edited with the spinner values, its mandatory preferences get the block
                    // sizes and an empty module set, and setCsc registers the semester as change
                    // listener.
                    ICSC csc = Themis.getInstance().getDatabase().createCSC(Themis.getInstance().getApplicationModel().getCurrentProject(), sm.getName());
                    csc.edit(sm.getName(), sm.getMinimalColusion(), sm.getMember());
                    csc.getMandatoryCSCPreferences().edit(sm.getcSCPageEntryMandatoryModel().getMinBlockSize(), sm.getcSCPageEntryMandatoryModel().getMaxBlockSize(),
                            new HashSet<>());
                    sm.setCsc(csc);
                }
                else
                {
                    sm.getCsc().edit(sm.getName(), sm.getMinimalColusion(), sm.getMember());
                }
            }
            if (stn instanceof CSCPageEntryMandatoryModel)
            {
                CSCPageEntryMandatoryModel mm = (CSCPageEntryMandatoryModel) stn;
                // The mandatory preferences are written back with their current module set, so
                // only the block size limits change here.
                mm.getMandatoryCSCPreferences().edit(mm.getMinBlockSize(), mm.getMaxBlockSize(), mm.getMandatoryCSCPreferences().getModules());
            }
            if (stn instanceof CSCPageEntryOptionalModel)
            {
                CSCPageEntryOptionalModel om = (CSCPageEntryOptionalModel) stn;
                om.getOptionalCSCPreferences().edit(om.getMember(), om.getMinBlockSize(), om.getMaxBlockSize());
            }

            if (stn instanceof AbstractCSCPageEntryCourseModel)
            {
                AbstractCSCPageEntryCourseModel cm = (AbstractCSCPageEntryCourseModel) stn;
                for (CSCPageEntryCourseBlockModel cbm : cm.getBlocks())
                {
                    // A block model without a database block gets one created under the
                    // preferences of its owning mandatory or optional model, using the block's
                    // number, and its size is set afterwards.
                    if (cbm.getBlock() == null)
                    {
                        if (cm instanceof CSCPageEntryMandatoryModel)
                        {
                            IBlock block = Themis.getInstance().getDatabase().createBlock(((CSCPageEntryMandatoryModel) cm).getMandatoryCSCPreferences(), cbm.getNumber());
                            block.edit(cbm.getSize());
                            cbm.setBlock(block);
                        }
                        else if (cm instanceof CSCPageEntryOptionalModel)
                        {
                            IBlock block = Themis.getInstance().getDatabase().createBlock(((CSCPageEntryOptionalModel) cm).getOptionalCSCPreferences(), cbm.getNumber());
                            block.edit(cbm.getSize());
                            cbm.setBlock(block);
                        }
                        else
                        {
                            // Course models of any other subtype cannot be given a block and end
                            // the save with this exception.
                            throw new IllegalArgumentException("cm muss eine instanz von CSCPageEntryMandatoryModel oder von CSCPageEntryOptionalModel sein."); //$NON-NLS-1$
                        }
                    }
                    else
                    {
                        cbm.getBlock().edit(cbm.getSize());
                    }
                }
            }
            en = stn.children();
            while (en.hasMoreElements())
            {
                queue.add(en.nextElement());
            }
        }

        // Listeners are enabled again only after both passes have finished.
        for (AbstractCSCPageEntryCourseModel cscPageEntryCourseModel : courseModels)
        {
            cscPageEntryCourseModel.setDisableListener(false);
        }
    }

    /**
     * Setzt die Komponente Modified mit einem neuen Wert
     * 
     * @param modified
     *            Neuer Wert dieser Komponente
     */
    public void setModified(boolean modified)
    {
        // Listeners are notified only when the flag actually changes value, so repeated calls with
        // the same value are silent.
        if (modified != this.modified)
        {
            this.modified = modified;
            fireSubmitableListener();
        }
    }

    /**
     * Sortiert alle Kinder der Hierarchie
     */
    public void sortChildren()
    {
        // The curricula are sorted, then each curriculum sorts its own children, then the
        // semesters are sorted, and one structure event covers everything.
        Collections.sort(cSCPageEntryModel, SortedList.STD_COMPERATOR);
        for (CSCPageEntryModel m : cSCPageEntryModel)
        {
            m.sortChildren();
        }
        Collections.sort(cscPageEntrySemesterModel, SortedList.STD_COMPERATOR);
        fireTreeStructureChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submit()
    {
        // endTransaction runs in finally even if save throws. In that case the exception
        // propagates, the consistency and feasibility checks are skipped, and the modified flag
        // stays set.
        Themis.getInstance().getDatabase().beginTransaction();
        try
        {
            save();
        }
        finally
        {
            Themis.getInstance().getDatabase().endTransaction();
        }
        Themis themis = Themis.getInstance();
        themis.checkConsistency();
        themis.getFeasibilityEvaluationModel().checkFeasibility();
        setModified(false);
    }

    /**
     * Wird aufgerufen wenn ein neuer Pfad der Hierarchy hinzugefügt wurde
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den hinzugefügt wurde
     * @param newValue
     *            Wert der hinzugefügt wurde
     */
    public void valueForPathAdded(TreePath path, Object newValue)
    {
        fireNodeAded(path);
        setModified(true);
    }

    /**
     * Wird aufgerufen wenn ein Wert sich im Hierarchy geändert hat
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den gesetzt wurde
     * @param newValue
     *            Wert der sich geändert hat
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        fireNodeChanged(path);
        setModified(true);
    }

    /**
     * Wird aufgerufen wenn ein neuer Pfad aus dem Hierarchy gelöscht wurde
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den gelöscht wurde
     * @param childeIndexes
     *            Indizes der gelöschten Kinder
     */
    public void valueForPathRemoved(TreePath path, int[] childeIndexes)
    {
        fireNodeRemoved(path, childeIndexes);
        setModified(true);
    }

    /**
     * Wird aufgerufen wenn ein neuer Pfad der Hierarchy hinzugefügt wurde
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den hinzugefügt wurde
     */
    protected void fireNodeAded(TreePath path)
    {
        TreePath parentPath = path.getParentPath();
        TreeNode insertedNode = (TreeNode) path.getLastPathComponent();

        // The index is looked up in the parent, so the node must already have been added to its
        // parent before this is called.
        int[] childeIndexes = { ((TreeNode) parentPath.getLastPathComponent()).getIndex(insertedNode) };
        Object[] childeren = { insertedNode };

        TreeModelEvent e = new TreeModelEvent(this, parentPath, childeIndexes, childeren);
        for (TreeModelListener treeModelListener : listener)
        {
            treeModelListener.treeNodesInserted(e);
        }
    }

    /**
     * Wird aufgerufen wenn ein neuer Pfad der Hierarchy geändert wurde
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den geändert wurde
     */
    protected void fireNodeChanged(TreePath path)
    {
        for (TreeModelListener treeModelListener : listener)
        {
            // A separate event object is built for each listener.
            TreePath parentPath = path.getParentPath();
            TreeNode insertedNode = (TreeNode) path.getLastPathComponent();

            int[] childeIndexes = { ((TreeNode) parentPath.getLastPathComponent()).getIndex(insertedNode) };
            Object[] childeren = { insertedNode };

            treeModelListener.treeNodesChanged(new TreeModelEvent(this, parentPath, childeIndexes, childeren));
        }
    }

    /**
     * Wird aufgerufen wenn ein neuer Pfad der Hierarchy gelöscht wurde
     * 
     * @param path
     *            Pfad in dem Hierarchy auf den gelöscht wurde
     * @param childeIndexes
     *            Indizes der gelöschten Kinder
     */
    protected void fireNodeRemoved(TreePath path, int[] childeIndexes)
    {
        for (TreeModelListener treeModelListener : listener)
        {
            TreePath parentPath = path.getParentPath();
            TreeNode insertedNode = (TreeNode) path.getLastPathComponent();

            Object[] childeren = { insertedNode };

            // Indexes come from the caller because the node is already gone from its parent and
            // can no longer be looked up.
            treeModelListener.treeNodesRemoved(new TreeModelEvent(this, parentPath, childeIndexes, childeren));
        }
    }

    /**
     * Wird aufgerufen wenn sich an dem Model geändert hat
     */
    protected void fireSubmitableListener()
    {
        // The listener set is copied first, so a listener may register or unregister during
        // notification without disturbing the loop.
        for (ISubmitableListener submitableListener : new LinkedList<ISubmitableListener>(submitleListener))
        {
            submitableListener.stateChanged(this);
        }
    }

    /**
     * Wird aufgerufen wenn es ein Update der Oberfläche gibt
     */
    protected void fireTreeStructureChanged()
    {
        for (TreeModelListener treeModelListener : listener)
        {
            // The event path holds only the root, which tells the tree view to reload everything
            // below it.
            treeModelListener.treeStructureChanged(new TreeModelEvent(this, new TreePath(this)));
        }
        // setModified notifies only if the flag changed, and the explicit fire call after it makes
        // sure listeners are told in every case.
        setModified(true);
        fireSubmitableListener();
    }

    /**
     * Initialisiert die Hierarchie
     */
    protected void init()
    {
        // Any existing nodes are discarded, which is how restore and cancel drop unsaved edits.
        cSCPageEntryModel.clear();
        cscPageEntrySemesterModel.clear();
        Pattern pat = CSCPageEntrySemesterModel.PATTERN;

        HashMap<String, Collection<ICSC>> map = new HashMap<String, Collection<ICSC>>();

        for (ICSC csc : Themis.getInstance().getApplicationModel().getCurrentProject().getCSC())
        {
            // PATTERN needs a prefix with no "|", then "|", then a word, a space and digits.
            // "Math|Semester 2" matches and is grouped under "Math"; "Semester 2" and "Math|Sem A"
            // do not match.
            Matcher match = pat.matcher(csc.getName());
            if (match.find())
            {
                String nameOfCoriculum = csc.getName().split("\\|")[0]; //$NON-NLS-1$
                if (!map.containsKey(nameOfCoriculum))
                {
                    map.put(nameOfCoriculum, new LinkedList<ICSC>());
                }
                map.get(nameOfCoriculum).add(csc);
            }
            else
            {
                // CSCs whose names do not match become top-level semesters and load their values
                // and preferences from the CSC.
                cscPageEntrySemesterModel.add(new CSCPageEntrySemesterModel(this, csc));
            }
        }
        // One curriculum entry is created for each name prefix and receives every CSC that shares
        // that prefix.
        for (Map.Entry<String, Collection<ICSC>> s : map.entrySet())
        {
            cSCPageEntryModel.add(new CSCPageEntryModel(this, s.getKey(), s.getValue()));
        }
        // The structure event sets the flag to modified, so it is reset right after; a freshly
        // loaded tree then counts as unchanged.
        fireTreeStructureChanged();
        setModified(false);
    }

}
