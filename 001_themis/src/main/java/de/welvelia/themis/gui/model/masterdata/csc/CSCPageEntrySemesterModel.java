package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.gui.util.SortedList;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Semester eines Curiculums.
 * 
 */
public class CSCPageEntrySemesterModel implements TreeNode, ChangeListener, IDatamanagementChangeListener
{
    /**
     * Matches a qualified name "<curriculum>|<word> <number>", for example "Informatik|Semester
     * 3". Group 1 keeps the prefix with its trailing bar ("Informatik|") and group 2 the display
     * part ("Semester 3"). Names without a bar, or whose tail is not word-space-digits, do not
     * match.
     */
    static final Pattern PATTERN = Pattern.compile("\\A([^|]+\\|)(\\w+ \\d+)\\Z"); //$NON-NLS-1$

    /** Interne DB */
    private ICSC csc;

    /** MandatoryMoudeModel */
    private CSCPageEntryMandatoryModel cSCPageEntryMandatoryModel;

    /** List der CSCPageEntryModules im Curiculum */
    private final List<CSCPageEntryOptionalModel> cSCPageEntryOptionalModel;

    /** Vorhergehenen Node */
    private final TreeNode parent;

    /** Name des Curiculums */
    private String name;

    /** Anzahl der members */
    private final SpinnerNumberModel member;

    /** minimale Anzahl kollisionsfreier Wahlmodule */
    private final SpinnerNumberModel minimalColusion;

    /**
     * While true, stateChanged ignores spinner events, so refreshing from the database does not
     * mark the page as modified.
     */
    protected boolean suspendListeners;

    /**
     * Erzeugt ein neues CSCPageEntrySemesterModelModules.
     * 
     * @param parenttmp
     *            Der Vorgänger dieser Node
     * @param c
     *            Die DB Daten dieser Komponente
     */
    public CSCPageEntrySemesterModel(TreeNode parenttmp, ICSC c)
    {
        // The name constructor builds the spinners and child lists first, so the values below can
        // be written into them.
        this(parenttmp, c.getName());

        csc = c;
        // Registers for database changes, which datamanagemetChanged handles by resynchronising
        // the optional children.
        csc.addChangeListener(this);

        // Setting spinner values here fires stateChanged. That walks up to the root and casts it
        // to CSCPageModel, so the parent chain must already end in a CSCPageModel.
        minimalColusion.setValue(csc.getDesiredMinimalCollisionFreeOptionalModules());

        member.setValue(csc.getMembers());

        cSCPageEntryMandatoryModel = new CSCPageEntryMandatoryModel(this, csc.getMandatoryCSCPreferences());

        for (IOptionalCSCPreferences o : csc.getOptionalCSCPreferences())
        {
            cSCPageEntryOptionalModel.add(new CSCPageEntryOptionalModel(this, o));
        }

    }

    /**
     * Erzeugt ein neues CSCPageEntrySemesterModel für ein Curriculum.
     * 
     * @param parenttmp
     *            Der Vorgänger dieser Node
     * @param nametmp
     *            Name dieses Curiculums
     */
    public CSCPageEntrySemesterModel(TreeNode parenttmp, String nametmp)
    {
        parent = parenttmp;
        // Only semesters under a curriculum get the "curriculum|" prefix, and only if the name is
        // not already qualified. This keeps names loaded from the database from getting a second
        // prefix.
        if (parenttmp instanceof CSCPageEntryModel && !PATTERN.matcher(nametmp).find())
        {
            name = parenttmp.toString() + "|" + nametmp; //$NON-NLS-1$
        }
        else
        {
            name = nametmp;
        }

        // Members start at 5 and must be at least 1. The minimal collision-free count starts at 0
        // and cannot go negative.
        member = new SpinnerNumberModel(5, 1, Integer.MAX_VALUE, 1);
        minimalColusion = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
        member.addChangeListener(this);
        minimalColusion.addChangeListener(this);
        // A SortedList keeps the optional children ordered, so their indexes can shift on insert.
        cSCPageEntryOptionalModel = new SortedList<CSCPageEntryOptionalModel>();
        cSCPageEntryMandatoryModel = new CSCPageEntryMandatoryModel(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<TreeNode> children()
    {
        // The mandatory child always comes first, at index 0, followed by the optional children in
        // list order. This matches getChildAt and getIndex.
        return new Enumeration<TreeNode>()
        {
            Iterator<? extends TreeNode> it;
            boolean first;
            {
                it = cSCPageEntryOptionalModel.iterator();
            }

            // Before the mandatory node is returned there is always a next element. After that it
            // depends on the optional iterator.
            @Override
            public boolean hasMoreElements()
            {
                if (first == true && it.hasNext() == false)
                {
                    return false;
                }
                return true;
            }

            @Override
            public TreeNode nextElement()
            {
                if (first == true)
                {
                    return it.next();
                }
                else
                {
                    first = true;
                    return cSCPageEntryMandatoryModel;
                }
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void datamanagemetChanged(IDatamanagementObject object)
    {
        // Database notifications may arrive off the event thread. The tree is updated on the Swing
        // event thread because listeners are notified from here.
        EventQueue.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                suspendListeners = true;
                LinkedList<TreeNode> liste = new LinkedList<TreeNode>();

                TreeNode node = CSCPageEntrySemesterModel.this;
                CSCPageModel root = null;

                // Builds the path from the root down to this node. The topmost node, the one whose
                // parent is null, is taken as the CSCPageModel that fires the events.
                while (node != null)
                {
                    liste.addFirst(node);
                    if (node.getParent() == null)
                    {
                        root = (CSCPageModel) node;
                    }
                    node = node.getParent();
                }

                TreePath parentPath = new TreePath(liste.toArray());
                Collection<? extends IOptionalCSCPreferences> optionalCSCPreferences = csc.getOptionalCSCPreferences();

                // Iterates over a copy because entries are removed from the live list inside the
                // loop.
                for (CSCPageEntryOptionalModel c : new ArrayList<CSCPageEntryOptionalModel>(CSCPageEntrySemesterModel.this.cSCPageEntryOptionalModel))
                {
                    if (optionalCSCPreferences.contains(c.getOptionalCSCPreferences()) == false)
                    {
                        // The index is read before removal, because the removal event must report
                        // the position the child held.
                        int[] childeIndexes = new int[] { c.getParent().getIndex(c) };
                        CSCPageEntrySemesterModel.this.cSCPageEntryOptionalModel.remove(c);
                        root.fireNodeRemoved(parentPath.pathByAddingChild(c), childeIndexes);
                    }
                }

                // Collects the preferences already shown, so only the new ones are added below and
                // existing nodes are not duplicated.
                HashSet<IOptionalCSCPreferences> set = new HashSet<IOptionalCSCPreferences>();
                for (CSCPageEntryOptionalModel c : CSCPageEntrySemesterModel.this.cSCPageEntryOptionalModel)
                {
                    set.add(c.getOptionalCSCPreferences());
                }

                for (IOptionalCSCPreferences c : optionalCSCPreferences)
                {
                    if (set.contains(c) == false)
                    {
                        CSCPageEntryOptionalModel entryOptionalModel = new CSCPageEntryOptionalModel(CSCPageEntrySemesterModel.this, c);
                        CSCPageEntrySemesterModel.this.cSCPageEntryOptionalModel.add(entryOptionalModel);
                        // Fired after add, so the index computed inside the event reflects the
                        // sorted position.
                        root.fireNodeAded(parentPath.pathByAddingChild(entryOptionalModel));
                    }
                }
                suspendListeners = false;
            }
        });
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
    public TreeNode getChildAt(int childIndex)
    {
        // Index 0 is the mandatory node, and index n maps to optional entry n-1.
        return childIndex == 0 ? cSCPageEntryMandatoryModel : cSCPageEntryOptionalModel.get(childIndex - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getChildCount()
    {
        // Plus one for the mandatory child, which is always present.
        return cSCPageEntryOptionalModel.size() + 1;
    }

    /**
     * Gibt die Interne DB zuruck
     * 
     * @return Gibt die Interne DB zuruck
     */
    public ICSC getCsc()
    {
        return csc;
    }

    /**
     * Gibt die Liste der Mandatory Module zuruck
     * 
     * @return Gibt die Liste der Mandatory Module zuruck
     */
    public CSCPageEntryMandatoryModel getcSCPageEntryMandatoryModel()
    {
        return cSCPageEntryMandatoryModel;
    }

    /**
     * Gibt die Liste der Optional Module zuruck
     * 
     * @return Gibt die Liste der Optional Module zuruck
     */
    public List<CSCPageEntryOptionalModel> getcSCPageEntryOptionalModel()
    {
        return cSCPageEntryOptionalModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIndex(TreeNode node)
    {
        if (node.equals(cSCPageEntryMandatoryModel))
        {
            return 0;
        }

        // A node that is not present yields -1 + 1 = 0, the same index as the mandatory child.
        return cSCPageEntryOptionalModel.indexOf(node) + 1;
    }

    /**
     * Gibt die members zuruck
     * 
     * @return Gibt die members zuruck
     */
    public int getMember()
    {
        return (Integer) member.getValue();
    }

    /**
     * Gibt zuruch welche die Komponente member besitzt
     * 
     * @return member welche die Komponente member besitzt
     */
    public SpinnerNumberModel getMemberModel()
    {
        return member;
    }

    /**
     * Gibt die minimale Anzahl der Wahlmodule zuruck, die frei von Kollisionen sind.
     * 
     * @return Gibt die minimale Anzahl der Wahlmodule zuruck, die frei von Kollisionen sind.
     */
    public int getMinimalColusion()
    {
        return (Integer) minimalColusion.getValue();
    }

    /**
     * Gibt zurück welche die Komponente minimale colusion besitzt.
     * 
     * @return Komponente minimale colusion
     */
    public SpinnerNumberModel getMinimalColusionModel()
    {
        return minimalColusion;
    }

    /**
     * Gibt den Namen zuruck
     * 
     * @return Name dieses Semesters
     */
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TreeNode getParent()
    {
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLeaf()
    {
        return false;
    }

    /**
     * Setzt die CSC Komponente die Interne Datenbank der Semester
     * 
     * @param cscTmp
     *            Komponente die Interne Datenbank der Semester
     */
    public void setCsc(ICSC cscTmp)
    {
        csc = cscTmp;
        csc.addChangeListener(this);
        // The optional children are not rebuilt here; only the mandatory preferences are rebound.
        cSCPageEntryMandatoryModel.setMandatoryCSCPreferences(csc.getMandatoryCSCPreferences());
    }

    /**
     * Setzt die Komponente die member
     * 
     * @param membertmp
     *            welche die Komponente member besitzt
     */
    public void setMember(int membertmp)
    {
        member.setValue(membertmp);
    }

    /**
     * Setzt die minimale Anzahl der Wahlmodule, welche frei von Kollisionen sind.
     * 
     * @param minimalColusiontmp
     *            minimale Anzahl kollisionsfreier Wahlmodule
     */
    public void setMinimalColusion(int minimalColusiontmp)
    {
        minimalColusion.setValue(minimalColusiontmp);
    }

    /**
     * Setzt den Namen und behält dabei das Präfix des Curriculums bei
     * 
     * @param newname
     *            neuer Name
     */
    public void setName(String newname)
    {
        String name = newname;
        Matcher mat = PATTERN.matcher(name);
        Matcher mat2 = PATTERN.matcher(this.name);
        // Restores the existing prefix only when the new name is unqualified and the old one was
        // qualified. For example, renaming "Informatik|Semester 1" to "Semester 2" gives
        // "Informatik|Semester 2".
        if (!mat.find() && mat2.find())
        {
            name = mat2.group(1) + name;
        }
        this.name = name;
        {
            TreeNode node = this;
            LinkedList<TreeNode> list = new LinkedList<TreeNode>();
            // Walks up to the CSCPageModel, collecting the path root-first, to announce the rename
            // and mark the model modified.
            while (!(node instanceof CSCPageModel))
            {
                list.addFirst(node);
                node = node.getParent();
            }
            list.addFirst(node);
            ((CSCPageModel) node).valueForPathChanged(new TreePath(list.toArray()), this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (suspendListeners == true)
        {
            return;
        }

        TreeNode node = this;
        // Assumes the topmost ancestor is a CSCPageModel; any spinner change marks the whole page
        // as modified.
        while (node.getParent() != null)
        {
            node = node.getParent();
        }
        ((CSCPageModel) node).setModified(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Shows only the part after the curriculum prefix in the tree, for example "Semester 3".
        Matcher mat = PATTERN.matcher(name);
        if (mat.find())
        {
            return mat.group(2);
        }
        else
        {
            return name;
        }
    }
}
