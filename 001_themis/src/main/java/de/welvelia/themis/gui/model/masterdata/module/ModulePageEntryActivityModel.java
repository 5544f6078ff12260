/*
 * Models one activity as a leaf of the module page tree and holds the editable Swing models for
 * it: required, forbidden and unassigned resources, the teacher list, and a combo box choosing
 * which activity this one follows. One constructor fills these models from an existing IActivity
 * and splits the project's resources among the three resource lists. The other builds a new
 * numbered activity, copies teachers from the module's first lecture activity and puts every
 * project resource into the unassigned list. The instance listens to its own list models and marks
 * the root ModulePageModel modified on edits. It also listens to the current project, to keep the
 * resource lists in step with it, and to each teacher, to drop deleted ones.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementDeleteListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.widgets.list.MasterDataListModel;
import de.welvelia.themis.gui.util.SortedListModel;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/*
 * The model of a activity whitch is show in the modulePage-Menu
 */
public class ModulePageEntryActivityModel implements TreeNode,
        ListDataListener, IDatamanagementChangeListener,
        IDatamanagementDeleteListener {

    /**
     * Inner FollowsToComboboxModel instance: a null entry followed by every other activity model
     * of the whole page; the selected entry is the model whose activity this one follows.
     */
    private final ComboBoxModel followsTo;

    /**
     * Resources this activity must not use; filled from getResourcesForbidden in the first
     * constructor and kept within the project's resources by datamanagemetChanged.
     */
    private final SortedListModel<IResource> forbiddenResources;

    /**
     * Stays null for models built by the numbered constructor until setActivity is called, which
     * the combo box checks before reading getFollowsTo.
     */
    private IActivity iActivity;

    /**
     * Project resources put in neither the required nor the forbidden list; this is the pool the
     * other two lists draw from in the editor.
     */
    private final SortedListModel<IResource> notAssignedResources;
    /**
     * Taken from the activity or given by the caller; toString prints it, and createActivity uses
     * the siblings' numbers to pick the next one.
     */
    private final int number;
    private final TreeNode parent;

    private final SortedListModel<IResource> requiredResources;

    /**
     * Topmost node of the tree; the combo box reads every activity model of the page from it.
     */
    private final ModulePageModel root;

    /**
     * While true, intervalAdded and intervalRemoved skip marking the page modified;
     * datamanagemetChanged sets it during its own list edits.
     */
    private boolean suspendListeners;
    
    private final MasterDataListModel<ITeacher> teacher;

    /**
     * The parent must already be linked up to a ModulePageModel root, because the constructor
     * climbs to it and casts.
     */
    public ModulePageEntryActivityModel(TreeNode modulePageEntryLectureModel,
            final IActivity ac) {
        this.parent = modulePageEntryLectureModel;
        this.iActivity = ac;
        TreeNode node = this.parent;
        this.number = iActivity.getNumber();

        while (node.getParent() != null) {
            node = node.getParent();
        }
        this.root = (ModulePageModel) node;

        this.followsTo = this.new FollowsToComboboxModel();
        followsTo.addListDataListener(this);
        this.forbiddenResources = new SortedListModel<IResource>();
        this.requiredResources = new SortedListModel<IResource>();

        this.notAssignedResources = new SortedListModel<IResource>();

        this.teacher = new MasterDataListModel<ITeacher>();
        this.forbiddenResources.addListDataListener(this);
        this.requiredResources.addListDataListener(this);
        this.teacher.addListDataListener(this);

        // Copied into a HashSet so the removals below leave the project's own collection
        // untouched; after both loops the leftovers are the unassigned resources.
        final Collection<? extends IResource> allResources = new HashSet<IResource>(
                Themis.getInstance().getApplicationModel()
                        .getCurrentProject().getResources());

        for (final IResource r : iActivity.getResourcesNeeded()) {
            this.requiredResources.addElement(r);
            allResources.remove(r);
        }
        for (final IResource r : iActivity.getResourcesForbidden()) {
            this.forbiddenResources.addElement(r);
            allResources.remove(r);
        }
        for (final IResource iResource : allResources) {
            this.notAssignedResources.addElement(iResource);
        }
        for (final ITeacher t : this.iActivity.getTeachers()) {
            this.teacher.addElement(t);
        }

        // From here datamanagemetChanged runs whenever the current project reports a change.
        Themis.getInstance().getApplicationModel()
                .getCurrentProject().addChangeListener(this);

    }

    /**
     * Builds a model for a new activity with number i and no IActivity behind it.
     */
    public ModulePageEntryActivityModel(TreeNode modulePageEntryLectureModel,
            int i) {
        this.parent = modulePageEntryLectureModel;
        teacher = new MasterDataListModel<ITeacher>();

        TreeNode node = this.parent;
        this.number = i;
        ModulePageEntryModel modul = null;
        // Records the last ModulePageEntryModel met while climbing, which is the one nearest the
        // root; the root itself is never tested.
        while (node.getParent() != null) {
            if (node instanceof ModulePageEntryModel) {
                modul = (ModulePageEntryModel) node;
            }
            node = node.getParent();
        }
        this.root = (ModulePageModel) node;

        // A new activity starts with the teachers of the first activity under the module's lecture
        // model; when there is no such activity the teacher list stays empty. Listeners are
        // attached only after this, so the copy does not mark the page modified.
        if (modul != null
                && modul.getModulePageEntryLectureModel() != null
                && modul.getModulePageEntryLectureModel().getChildCount() > 0) {
            ModulePageEntryActivityModel firstActivity = (ModulePageEntryActivityModel) modul
                    .getModulePageEntryLectureModel().getChildAt(0);
            Set<ITeacher> lectureTeachers = firstActivity.getTeacherModel()
                    .getValues();
            teacher.setValues(lectureTeachers);
        }

        this.followsTo = this.new FollowsToComboboxModel();
        this.forbiddenResources = new SortedListModel<IResource>();
        this.requiredResources = new SortedListModel<IResource>();

        this.notAssignedResources = new SortedListModel<IResource>();

        forbiddenResources.addListDataListener(this);
        requiredResources.addListDataListener(this);
        teacher.addListDataListener(this);
        followsTo.addListDataListener(this);

        // Here the project's collection is only read, so no copy is needed; every resource starts
        // as unassigned.
        Collection<? extends IResource> allResources = Themis.getInstance()
                .getApplicationModel().getCurrentProject().getResources();

        for (final IResource iResource : allResources) {
            this.notAssignedResources.addElement(iResource);
        }

        Themis.getInstance().getApplicationModel()
                .getCurrentProject().addChangeListener(this);
    }

    @Override
    public Enumeration<TreeNode> children() {
        return new Enumeration<TreeNode>() {

            @Override
            public boolean hasMoreElements() {
                return false;
            }

            @Override
            public TreeNode nextElement() {
                return null;
            }

        };
    }

    /**
     * Only the (-1, -1) event that the combo box fires on a new selection counts as an edit; its
     * full-range list events run from 0 to size - 1 and are ignored here. Unlike the interval
     * callbacks, this branch does not check suspendListeners.
     */
    @Override
    public void contentsChanged(final ListDataEvent e) {
        if (e.getIndex0() == -1 && e.getIndex1() == -1) {
            changeTeacerDeleteListener();

            TreeNode node = this;
            while (node.getParent() != null) {
                node = node.getParent();
            }
            ((ModulePageModel) node).setModified();
            return;
        }
    }

    /**
     * Runs later on the event thread with listeners suspended. Project resources missing from all
     * three lists are added as unassigned, then resources no longer in the project are removed
     * from every list. Example: project {A, B, C} and lists holding {A, B, D} gives C added to
     * unassigned and D removed. Events from objects other than an IProject change nothing.
     */
    @Override
    public void datamanagemetChanged(final IDatamanagementObject l) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                setSuspendListeners(true);
                if (l instanceof IProject) {
                    final IProject p = (IProject) l;
                    Set<IResource> roomset = new HashSet<IResource>(
                            p.getResources());
                    roomset.removeAll(forbiddenResources.getValues());
                    roomset.removeAll(notAssignedResources.getValues());
                    roomset.removeAll(requiredResources.getValues());
                    for (final IResource iResource : roomset) {
                        notAssignedResources.addElement(iResource);
                    }
                    roomset = new HashSet<IResource>();
                    roomset.addAll(forbiddenResources.getValues());
                    roomset.addAll(notAssignedResources.getValues());
                    roomset.addAll(requiredResources.getValues());
                    roomset.removeAll(p.getResources());
                    for (final IResource iResource : roomset) {
                        forbiddenResources.removeElement(iResource);
                        notAssignedResources.removeElement(iResource);
                        requiredResources.removeElement(iResource);
                    }
                }
                setSuspendListeners(false);
            }
        });
    }

    /**
     * A deleted teacher is removed from the list and this model stops listening to it.
     */
    @Override
    public void datamanagemetDeleted(final IDatamanagementObject l) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                suspendListeners = true;
                if (l instanceof ITeacher) {
                    teacher.removeElement((ITeacher) l);
                    ((ITeacher) l).removeDeleteListener(ModulePageEntryActivityModel.this);
                }
                suspendListeners = false;
            }
        });
    }

    public IActivity getActivity() {
        return iActivity;
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    /**
     * The selection is an activity model, or null for the leading empty entry, and is turned into
     * its IActivity here.
     */
    public IActivity getFollowsTo() {
        return this.followsTo.getSelectedItem() == null ? null
                : ((ModulePageEntryActivityModel) this.followsTo
                        .getSelectedItem()).getActivity();
    }

    public ComboBoxModel getFollowsToModel() {
        return this.followsTo;
    }

    public SortedListModel<IResource> getForbiddenModel() {
        return this.forbiddenResources;
    }

    @Override
    public int getIndex(TreeNode node) {
        return -1;
    }

    public ListModel getNotAssaingdResourcesModel() {
        return this.notAssignedResources;
    }

    public int getNumber() {
        return this.number;
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    public SortedListModel<IResource> getRequiredResources() {
        return this.requiredResources;
    }

    public MasterDataListModel<ITeacher> getTeacherModel() {
        return this.teacher;
    }

    /**
     * Each change to any of the watched lists re-registers this model as delete listener on every
     * listed teacher, so teachers added through the list are covered too.
     */
    @Override
    public void intervalAdded(final ListDataEvent e) {
        changeTeacerDeleteListener();

        TreeNode node = this;
        while (node.getParent() != null) {
            node = node.getParent();
        }

        if (!isSuspendListeners()) {
            ((ModulePageModel) node).setModified();
        }
    }

    /**
     * Same steps as intervalAdded, for removals.
     */
    @Override
    public void intervalRemoved(final ListDataEvent e) {
        changeTeacerDeleteListener();

        TreeNode node = this;
        while (node.getParent() != null) {
            node = node.getParent();
        }

        if (!isSuspendListeners()) {
            ((ModulePageModel) node).setModified();
        }
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    public boolean isSuspendListeners() {
        return suspendListeners;
    }

    public void setActivity(IActivity activity) {
        this.iActivity = activity;
    }

    public void setSuspendListeners(boolean suspendListeners) {
        this.suspendListeners = suspendListeners;
    }

    @Override
    public String toString() {
        return String.format(Messages
                .getString("ModulePageEntryActivityModel.EventName"),
                this.number);
    }

    private void changeTeacerDeleteListener() {
        for (final ITeacher t : this.teacher.getValues()) {
            t.addDeleteListener(this);
        }
    }

    /**
     * Indexes map onto the root's activity models with this one skipped. Example: models [a, b, c]
     * with this = b at index 1: index 0 is null, 1 gives a (1 <= 1, so 1 - 1), 2 gives c (2 > 1,
     * so 2). The size equals the model count, which is the null entry plus the others.
     */
    private class FollowsToComboboxModel implements ComboBoxModel {

        ArrayList<ListDataListener> listener = new ArrayList<ListDataListener>();

        private List<ModulePageEntryActivityModel> allActivitys;

        private Object selectedItem;

        /**
         * Becomes true on the first setSelectedItem, even with null, after which the activity's
         * stored followsTo is no longer used to preselect.
         */
        private boolean wasSet;

        @Override
        public void addListDataListener(final ListDataListener l) {
            this.listener.add(l);
        }

        @Override
        public Object getElementAt(final int index) {
            if (index == 0) {
                return null;
            }
            final List<ModulePageEntryActivityModel> allActivityModels = getActivityModels();
            final int indexOfThis = allActivityModels
                    .indexOf(ModulePageEntryActivityModel.this);
            // This activity must be among the root's activity models for the index shift to work.
            if (indexOfThis == -1) {
                throw new IllegalArgumentException(
                        "fehler das muss da sein");
            }
            return allActivityModels.get(index
                    - (index <= indexOfThis ? 1 : 0));
        }

        @Override
        public Object getSelectedItem() {
            // Lazily preselects the model whose activity equals the stored followsTo, the first
            // time a selection is read and nothing was set.
            if (!this.wasSet
                    && this.selectedItem == null
                    && iActivity != null
                    && iActivity.getFollowsTo() != null) {
                for (final ModulePageEntryActivityModel actmodel : getActivityModels()) {
                    if (iActivity.getFollowsTo().equals(
                            actmodel.getActivity())) {
                        this.selectedItem = actmodel;
                        break;
                    }
                }
            }
            return this.selectedItem;
        }

        @Override
        public int getSize() {
            return getActivityModels().size();
        }

        @Override
        public void removeListDataListener(final ListDataListener l) {
            this.listener.remove(l);
        }

        @Override
        public void setSelectedItem(final Object anItem) {
            this.wasSet = true;
            this.selectedItem = anItem;
            fireSelectionChanged();
        }

        /**
         * Full-range content event, used when the set of activity models has changed.
         */
        private void fireListChanged(final int lsitSize) {
            final ListDataEvent e = new ListDataEvent(this,
                    ListDataEvent.CONTENTS_CHANGED, 0, lsitSize - 1);
            for (int i = this.listener.size() - 1; i >= 0; i--) {
                this.listener.get(i).contentsChanged(e);
            }
        }

        private void fireSelectionChanged() {
            for (int i = this.listener.size() - 1; i >= 0; i--) {
                this.listener.get(i).contentsChanged(
                        new ListDataEvent(this,
                                ListDataEvent.CONTENTS_CHANGED, -1, -1));
            }
        }

        /**
         * Reads the current list from the root on every call and fires a list change when it
         * differs by equals from the last one seen; the first call fires, since nothing was seen
         * before.
         */
        private List<ModulePageEntryActivityModel> getActivityModels() {
            final List<ModulePageEntryActivityModel> allActivityModels = root
                    .getAllActivityModels();
            final boolean shuldFire = !allActivityModels
                    .equals(this.allActivitys);
            this.allActivitys = allActivityModels;
            if (shuldFire) {
                fireListChanged(this.allActivitys.size());
            }
            return allActivityModels;
        }
    }

}
