/*
 * Holds the editable module tree of the current project and serves it to Swing both as the
 * TreeModel and as its root TreeNode, with one ModulePageEntryModel per module directly below the
 * root. Edits made through the tree only touch the models, mark the page modified and notify tree
 * and submitable listeners. cancel rebuilds the tree from the project and drops those edits.
 * submit writes the tree back inside one database transaction in a fixed order: create new
 * records, sync the preference links, delete records no longer in the tree, clear exercise and
 * tutorial blocks, write the remaining fields, and write follows-to links last. After that, the
 * consistency and feasibility checks run.
 */
package de.welvelia.themis.gui.model.masterdata.module;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.algorithm.exception.NotImplementedException;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ModulePageModel implements ISubmitable, TreeModel, TreeNode {

    /**
     * Cached, sorted list of every activity node in the tree; getAllActivityModels rebuilds it
     * only when it is null or hasActivitysChanged is set.
     */
    List<ModulePageEntryActivityModel> activitysList;
    /**
     * Set by every fire* method, so any insert, change, removal or restructure makes the next
     * getAllActivityModels call rebuild the cache.
     */
    boolean hasActivitysChanged;

    /**
     * Drives isSubmitable and isCancelable; change it through setModified so listeners hear about
     * the change.
     */
    private boolean modified;

    /**
     * Top-level module entries. Being a SortedList, the position of an added entry comes from the
     * list's ordering, not from the order of insertion.
     */
    private final List<ModulePageEntryModel> modulePageEntryModel = new SortedList<ModulePageEntryModel>();

    /**
     * Told through stateChanged whenever the modified state may have changed.
     */
    private final List<ISubmitableListener> submitlableListener = new ArrayList<ISubmitableListener>();

    private final List<TreeModelListener> treeModelListener = new ArrayList<TreeModelListener>();

    /**
     * The constructor calls init, which loads the modules of the current project, so a current
     * project must already be set when this model is built.
     */
    public ModulePageModel() {

        init();

    }

    public void addSubmitableListener(final ISubmitableListener l) {
        submitlableListener.add(l);
    }

    public void addTreeModelListener(final TreeModelListener l) {
        treeModelListener.add(l);
    }

    /**
     * Discards unsaved edits by rebuilding every entry from the stored modules, then reports the
     * page as unmodified.
     */
    public void cancel() {
        init();
        modified = false;
        fireSubmitableListener();
    }

    /**
     * Enumerates the top-level module entries through an iterator over the live list, so the list
     * must not change while the enumeration is in use.
     */
    public Enumeration<TreeNode> children() {

        return new Enumeration<TreeNode>() {
            Iterator<ModulePageEntryModel> entryIterator;
            {
                entryIterator = modulePageEntryModel.iterator();

            }

            public boolean hasMoreElements() {
                return entryIterator.hasNext();
            }

            public TreeNode nextElement() {
                return entryIterator.next();
            }

        };
    }

    /**
     * Adds an entry that has no database module yet; createTreeElements creates the module on the
     * next submit. fireNodeAded reads the index only after the add, because the SortedList picks
     * the position.
     */
    public void createModule(final String name) {
        final ModulePageEntryModel module = new ModulePageEntryModel(this, name);
        modulePageEntryModel.add(module);
        fireNodeAded(new TreePath(new Object[] { this, module }));
    }

    /**
     * Collects all activity nodes with a breadth-first walk from the root and sorts them by a
     * readable path string. The result is an unmodifiable view of the cache, so callers cannot
     * reorder or change it.
     */
    public List<ModulePageEntryActivityModel> getAllActivityModels() {

        if (hasActivitysChanged || (activitysList == null)) {
            // The comparator compares full paths instead of single node names, so activities with
            // equal names under different modules or groups sort apart, grouped by their module
            // first.
            final SortedList<ModulePageEntryActivityModel> list = new SortedList<ModulePageEntryActivityModel>(
                    new Comparator<ModulePageEntryActivityModel>() {
                        // One builder is reused for every comparison. This works because
                        // convertToString returns a copied String before the second call clears
                        // the builder.
                        private final StringBuilder b = new StringBuilder();

                        public int compare(final ModulePageEntryActivityModel o1, final ModulePageEntryActivityModel o2) {
                            return SortedList.STD_COMPERATOR.compare(convertToString(o1), convertToString(o2));
                        }

                        // Builds a path by prefixing parent names until a ModulePageEntryModel is
                        // reached. For example, activity "1" under lecture "Lecture" under module
                        // "Math" gives "1", then "Lecture - 1", then "Math - Lecture - 1". A null
                        // node sorts under the localized no-event text.
                        private String convertToString(final TreeNode value) {
                            if (value == null) {
                                return Messages.getString("ModulePageModel.NoEvent");
                            } else {
                                TreeNode node = value;
                                b.delete(0, b.length());
                                b.append(node.toString());
                                // Every node passed in must have a ModulePageEntryModel ancestor.
                                // The root's getParent returns null, so the walk has no other
                                // stopping point.
                                while (!(node instanceof ModulePageEntryModel)) {
                                    node = node.getParent();
                                    b.insert(0, " - ");
                                    b.insert(0, node.toString());
                                }
                                return b.toString();
                            }
                        }
                    });
            // Breadth-first walk: each polled node first queues its children, so the whole subtree
            // is visited regardless of depth.
            Queue<TreeNode> queue = new LinkedList<TreeNode>();
            queue.add(this);
            while (!queue.isEmpty()) {
                final TreeNode n = queue.poll();
                final Enumeration<? extends TreeNode> en = n.children();
                while (en.hasMoreElements()) {
                    queue.add(en.nextElement());
                }
                if (n instanceof ModulePageEntryActivityModel) {
                    list.add((ModulePageEntryActivityModel) n);
                }
            }
            // The cache stays valid until the next fire* call sets the flag again.
            hasActivitysChanged = false;
            activitysList = list;
        }
        return Collections.unmodifiableList(activitysList);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * TreeModel queries delegate to the node itself, so every node in this tree must implement
     * TreeNode or the cast fails.
     */
    public Object getChild(final Object parent, final int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public TreeNode getChildAt(final int childIndex) {
        return modulePageEntryModel.get(childIndex);
    }

    public int getChildCount() {
        return modulePageEntryModel.size();
    }

    public int getChildCount(final Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public int getIndex(final TreeNode node) {
        return modulePageEntryModel.indexOf(node);
    }

    public int getIndexOfChild(final Object parent, final Object child) {
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * A null parent marks this object as the root of the tree.
     */
    public TreeNode getParent() {
        return null;
    }

    public Object getRoot() {
        return this;
    }

    /**
     * Reloads the top-level entries from the current project's modules. fireTreeStructureChanged
     * sets modified to true as a side effect, so modified is reset to false afterwards and the
     * listeners are told again.
     */
    public void init() {
        modulePageEntryModel.clear();
        final Collection<? extends IModule> modules = Themis.getInstance().getApplicationModel()
                .getCurrentProject().getModules();
        for (final IModule iModule : modules) {
            modulePageEntryModel.add(new ModulePageEntryModel(this, iModule));
        }

        fireTreeStructureChanged();
        modified = false;
        fireSubmitableListener();

    }

    /**
     * Cancel is offered only when there are unsaved edits.
     */
    public boolean isCancelable() {
        return isModified();
    }

    public boolean isLeaf() {
        return false;
    }

    /**
     * Leaf status follows getAllowsChildren, not the current child count, so an empty node that
     * allows children is still shown as expandable.
     */
    public boolean isLeaf(final Object node) {
        return !((TreeNode) node).getAllowsChildren();
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isSubmitable() {
        return isModified();
    }

    /**
     * The child index is read before the entry is removed; after removal getIndex would no longer
     * find it, and listeners need the old position.
     */
    public void remove(final ModulePageEntryModel sm) {
        final TreePath treePath = new TreePath(new Object[] { this, sm });
        final int[] childeIndexes = new int[1];
        childeIndexes[0] = sm.getParent().getIndex(sm);
        modulePageEntryModel.remove(sm);
        fireNodeRemoved(treePath, childeIndexes);
    }

    public void removeSubmitableListener(final ISubmitableListener l) {
        submitlableListener.remove(l);
    }

    public void removeTreeModelListener(final TreeModelListener l) {
        treeModelListener.remove(l);
    }

    /**
     * Shorthand for marking the page dirty after an edit made inside a child model.
     */
    public void setModified() {
        setModified(true);
    }

    /**
     * Fires only on an actual change, so repeated calls with the same value send no events.
     */
    public void setModified(final boolean modified) {
        if (modified != this.modified) {
            this.modified = modified;
            fireSubmitableListener();
        }
    }

    /**
     * Reorders the top-level entries and then reports a whole-structure change, which also marks
     * the page modified.
     */
    public void sortChildren() {
        Collections.sort(modulePageEntryModel, SortedList.STD_COMPERATOR);
        fireTreeStructureChanged();
    }

    /**
     * The steps depend on each other. Creation runs first, so every tree node is bound to a record
     * before the deletion step compares tree records with project records. Blocks are emptied
     * before the edit step assigns them from the model. Follows-to is written last, once every
     * activity exists and links to deleted activities have been cleared.
     */
    public void submit() {

        Themis.getInstance().getDatabase().beginTransaction();
        try {
            createTreeElements();

            createAndDeleteOptionalAndMandatoryCSCPreferences();

            deleteTreeElements();

            removeAlleBlocksFromExercises();

            editTreeElementsWithoutFollowsTo();

            editFollowsTo();
        } finally {
            Themis.getInstance().getDatabase().endTransaction();
        }
        // Consistency and feasibility are re-evaluated only after the transaction has ended, so
        // they see the written state.
        final Themis themis = Themis.getInstance();
        themis.checkConsistency();
        themis.getFeasibilityEvaluationModel().checkFeasibility();

        setModified(false);
    }

    public void valueForPathChanged(final TreePath path,
            final Object newValue) {
        throw new NotImplementedException();

    }

    /**
     * Sends each listener an insert event for the last node of the path, at the index its parent
     * now reports for it. Dispatch runs over a copy of the listener list, so listeners can add or
     * remove listeners while handling the event.
     */
    protected void fireNodeAded(final TreePath path) {

        for (final TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListener)) {
            final TreePath parentPath = path.getParentPath();
            final TreeNode insertedNode = (TreeNode) path.getLastPathComponent();
            final int[] childeIndexes = { ((TreeNode) parentPath.getLastPathComponent())
                    .getIndex(insertedNode) };
            final Object[] childeren = { insertedNode };
            l.treeNodesInserted(new TreeModelEvent(this, parentPath, childeIndexes, childeren));
        }
        hasActivitysChanged = true;
        modified = true;
        fireSubmitableListener();
    }

    /**
     * Reports the path's last node as changed at its current index under its parent. Like the
     * other fire methods, it invalidates the activity cache and marks the page modified.
     */
    protected void fireNodeChanged(final TreePath path) {

        final TreePath parentPath = path.getParentPath();
        final TreeNode insertedNode = (TreeNode) path.getLastPathComponent();
        final int[] childeIndexes = { ((TreeNode) parentPath.getLastPathComponent())
                .getIndex(insertedNode) };
        final Object[] childeren = { insertedNode };

        final TreeModelEvent event = new TreeModelEvent(this, parentPath, childeIndexes, childeren);

        for (final TreeModelListener l : treeModelListener) {
            l.treeNodesChanged(event);
        }
        hasActivitysChanged = true;
        modified = true;
        fireSubmitableListener();
    }

    /**
     * The caller must pass the indexes the node had before removal, because the node is already
     * gone from its parent when the event is sent.
     */
    protected void fireNodeRemoved(final TreePath path, final int[] childIndexes) {
        for (final TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListener)) {
            final TreePath parentPath = path.getParentPath();
            final TreeNode insertedNode = (TreeNode) path.getLastPathComponent();
            final Object[] childeren = { insertedNode };
            l.treeNodesRemoved(new TreeModelEvent(this, parentPath, childIndexes, childeren));
        }
        hasActivitysChanged = true;
        modified = true;
        fireSubmitableListener();
    }

    /**
     * Walks from last to first by index, so a listener that removes itself inside stateChanged
     * neither skips another listener nor breaks the loop.
     */
    protected void fireSubmitableListener() {
        for (int i = submitlableListener.size() - 1; i >= 0; i--) {
            submitlableListener.get(i).stateChanged(this);
        }
    }

    /**
     * Sends a structure change rooted at this node, which tells views to reload the whole tree.
     */
    protected void fireTreeStructureChanged() {
        for (final TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListener)) {
            l.treeStructureChanged(new TreeModelEvent(this, new TreePath(this)));
        }

        hasActivitysChanged = true;
        modified = true;
        fireSubmitableListener();
    }

    /**
     * For each module entry, brings the stored preference records in line with the CSC selections
     * in the model. Optional preferences belong to one module and are created or deleted.
     * Mandatory preferences hold a set of modules, so the module is added to or removed from that
     * set instead.
     */
    private void createAndDeleteOptionalAndMandatoryCSCPreferences() {

        for (final ModulePageEntryModel model : modulePageEntryModel) {
            // Iterates over a snapshot, so deleting a preference does not change the collection
            // being walked.
            for (final IOptionalCSCPreferences opt : new LinkedList<IOptionalCSCPreferences>(model
                    .getModule().getOptionalCSCPreferences())) {
                if (!model.getOptionalCSC().getValues().contains(opt.getCSC())) {
                    opt.delete();
                }
            }

            for (final IMandatoryCSCPreferences man : new LinkedList<IMandatoryCSCPreferences>(
                    model.getModule().getMandatoryCSCPreferences())) {
                // An unselected mandatory CSC only loses this module from its module set; the
                // preference record and its block size limits stay as they are.
                if (!model.getMandatoryCSC().getValues().contains(man.getCSC())) {
                    final Set<? extends IModule> m = new HashSet<IModule>(man.getModules());
                    m.remove(model.getModule());
                    man.edit(man.getBlockSizeMin(), man.getBlockSizeMax(), m);
                }
            }

            // Each selected mandatory CSC gets this module added to its preference's module set,
            // keeping the existing minimum and maximum block sizes. The edit is written only when
            // the module is missing.
            for (final ICSC csc : model.getMandatoryCSC().getValues()) {
                final Set<IModule> modules2 = new HashSet<IModule>(csc.getMandatoryCSCPreferences()
                        .getModules());

                if (!modules2.contains(model.getModule())) {
                    modules2.add(model.getModule());
                    csc.getMandatoryCSCPreferences().edit(
                            csc.getMandatoryCSCPreferences().getBlockSizeMin(),
                            csc.getMandatoryCSCPreferences().getBlockSizeMax(), modules2);
                }
            }

            // Collects the CSCs that already have an optional preference for this module, so
            // preferences are created only for newly selected ones.
            final Collection<ICSC> cscset = new HashSet<ICSC>();
            for (final IOptionalCSCPreferences opt : model.getModule().getOptionalCSCPreferences()) {
                cscset.add(opt.getCSC());
            }
            for (final ICSC csc : model.getOptionalCSC().getValues()) {
                if (!cscset.contains(csc)) {
                    final IOptionalCSCPreferences createOptionalCSCPreferences = Themis.getInstance()
                            .getDatabase()
                            .createOptionalCSCPreferences(csc, model.getModule());
                    // A newly created optional preference starts with the fixed values passed
                    // here.
                    createOptionalCSCPreferences.edit(5, 5, 10);
                }
            }

        }

    }

    /**
     * Creates database records for tree nodes that are not yet bound to one. The breadth-first
     * order matters: a module is created before its lecture, exercise and tutorial nodes are
     * visited, and a course is bound before its activity nodes are visited.
     */
    private void createTreeElements() {

        final Queue<TreeNode> queue = new LinkedList<TreeNode>();
        queue.add(this);
        while (!queue.isEmpty()) {
            final TreeNode node = queue.poll();

            final Enumeration<? extends TreeNode> en = node.children();
            while (en.hasMoreElements()) {
                final TreeNode treeNode = en.nextElement();
                queue.add(treeNode);
            }

            if (node instanceof ModulePageEntryModel) {
                final ModulePageEntryModel model = (ModulePageEntryModel) node;
                // An entry without a module was added through createModule and has not been saved
                // yet.
                if (model.getModule() == null) {

                    final String modelName = model.getName();
                    final IProject currentProject = Themis.getInstance().getApplicationModel()
                            .getCurrentProject();
                    final IModule m = Themis.getInstance().getDatabase()
                            .createModule(currentProject, modelName);
                    model.setModule(m);

                    // The module's own planning flag is written back unchanged here; the planning
                    // checkbox value is written later by editTreeElementsWithoutFollowsTo.
                    model.getModule()
                            .edit(model.getMaxExerciseSize(), model.getName(),
                                    model.getModule().isPlanningEnabled());
                    // The first activity child of the lecture node is bound to the lecture's first
                    // stored activity. That activity node then already has an activity when the
                    // walk reaches it, so no second activity is created for it.
                    model.getModulePageEntryLectureModel().setLecture(
                            model.getModule().getLecture());

                    ((ModulePageEntryActivityModel) model.getModulePageEntryLectureModel()
                            .getChildAt(0))
                            .setActivity((IActivity) model.getModulePageEntryLectureModel()
                                    .getLecture().getActivities().iterator().next());

                }
            } else if (node instanceof ModulePageEntryLectureModel) {
                // the lecture is created together with its module
            } else if (node instanceof ModulePageEntryExerciseGroupModel) {
                // An exercise group's module is taken from its grandparent, so exercise group
                // nodes must sit exactly two levels below a ModulePageEntryModel.
                final ModulePageEntryExerciseGroupModel model = (ModulePageEntryExerciseGroupModel) node;
                if (model.getExercise() == null) {
                    model.setExercise(Themis.getInstance().getDatabase().createExercise(
                            model.getNumber(),
                            ((ModulePageEntryModel) model.getParent().getParent()).getModule()));
                    // Writes the number and the exercise's current blocks; the blocks from the
                    // model are assigned later, during the edit step.
                    model.getExercise().edit(model.getNumber(),
                            model.getExercise().getBlocks());

                    ((ModulePageEntryActivityModel) model.getChildAt(0))
                            .setActivity((IActivity) model.getExercise().getActivities().iterator()
                                    .next());

                }

            } else if (node instanceof ModulePageEntryTutorialGroupModel) {
                // Handled like exercise groups: the module comes from the grandparent, and the
                // first activity child is bound to the tutorial's first stored activity.
                final ModulePageEntryTutorialGroupModel model = (ModulePageEntryTutorialGroupModel) node;
                if (model.getTurorial() == null) {
                    model.setTutorial(Themis.getInstance().getDatabase().createTutorial(
                            model.getNumber(),
                            ((ModulePageEntryModel) model.getParent().getParent()).getModule()));
                    model.getTurorial().edit(model.getNumber(),
                            model.getTurorial().getBlocks(), model.getMaxSize());

                    ((ModulePageEntryActivityModel) model.getChildAt(0))
                            .setActivity((IActivity) model.getTurorial().getActivities().iterator()
                                    .next());

                }

            } else if (node instanceof ModulePageEntryActivityModel) {
                // Only activity nodes that are still unbound reach creation; first activities of
                // new courses were bound above.
                final ModulePageEntryActivityModel model = (ModulePageEntryActivityModel) node;
                if (model.getActivity() == null) {
                    // The course is taken from whichever group node is the parent. Any other
                    // parent must itself be an ICourse, or the cast fails.
                    ICourse course = null;
                    if (model.getParent() instanceof ModulePageEntryLectureModel) {
                        course = ((ModulePageEntryLectureModel) model.getParent()).getLecture();
                    } else if (model.getParent() instanceof ModulePageEntryExerciseGroupModel) {
                        course = ((ModulePageEntryExerciseGroupModel) model.getParent())
                                .getExercise();
                    } else if (model.getParent() instanceof ModulePageEntryTutorialGroupModel) {
                        course = ((ModulePageEntryTutorialGroupModel) model.getParent())
                                .getTurorial();
                    } else {
                        course = (ICourse) model.getParent();
                    }

                    // A null course means the parent group has no record yet. The exception text
                    // names the parent and grandparent to locate the node.
                    if (course == null) {
                        throw new IllegalArgumentException(model.getParent().toString() + " | "
                                + model.getParent().getParent().toString());
                    }
                    model.setActivity(Themis.getInstance().getDatabase()
                            .createActivity(course, model.getNumber()));
                    // The follows-to value is written here and again by editFollowsTo once every
                    // activity exists. All other fields keep what the new activity already holds.
                    model.getActivity().edit(
                            model.getNumber(),
                            model.getFollowsTo(),
                            model.getActivity().getResourcesNeeded(),
                            model.getActivity().getResourcesForbidden(),
                            model.getActivity().getRoomLocked(),
                            model.getActivity().getRoomsDesired(),
                            model.getActivity().getRoomsForbidden(),
                            model.getActivity().getTeachers());
                }
            }
        }
    }

    /**
     * Deletes stored records that no node in the tree refers to anymore. Each collection to delete
     * is the project's records of that kind minus the records the tree nodes point at. Unbound
     * nodes contribute null, which matches no stored record.
     */
    private void deleteTreeElements() {
        final Queue<TreeNode> queue = new LinkedList<TreeNode>();
        queue.add(this);

        final List<IModule> modules = new LinkedList<IModule>();
        final List<ILecture> lectures = new LinkedList<ILecture>();
        final List<IExercise> exercises = new LinkedList<IExercise>();
        final List<ITutorial> tutorials = new LinkedList<ITutorial>();
        final List<IActivity> activitys = new LinkedList<IActivity>();
        final List<ModulePageEntryActivityModel> modulePageEntryActivityModels = new LinkedList<ModulePageEntryActivityModel>();
        while (!queue.isEmpty()) {
            final TreeNode node = queue.poll();

            final Enumeration<? extends TreeNode> en = node.children();
            while (en.hasMoreElements()) {
                final TreeNode treeNode = en.nextElement();
                queue.add(treeNode);
            }

            if (node instanceof ModulePageEntryModel) {
                modules.add(((ModulePageEntryModel) node).getModule());
            } else if (node instanceof ModulePageEntryLectureModel) {
                lectures.add(((ModulePageEntryLectureModel) node).getLecture());
            } else if (node instanceof ModulePageEntryExerciseGroupModel) {
                exercises.add(((ModulePageEntryExerciseGroupModel) node).getExercise());
            } else if (node instanceof ModulePageEntryTutorialGroupModel) {
                tutorials.add(((ModulePageEntryTutorialGroupModel) node).getTurorial());
            } else if (node instanceof ModulePageEntryActivityModel) {
                activitys.add(((ModulePageEntryActivityModel) node).getActivity());
                modulePageEntryActivityModels.add((ModulePageEntryActivityModel) node);
            }
        }
        final Collection<? extends IActivity> activitysToDelete = Themis
                .getInstance().getApplicationModel().getCurrentProject()
                .getCourseActivities();
        activitysToDelete.removeAll(activitys);

        final Collection<? extends ITutorial> tutorialsToDelete = Themis
                .getInstance().getApplicationModel().getCurrentProject()
                .getTutorials();
        tutorialsToDelete.removeAll(tutorials);

        final Collection<? extends IExercise> exercisesToDelete = Themis
                .getInstance().getApplicationModel().getCurrentProject()
                .getExercises();
        exercisesToDelete.removeAll(exercises);

        final Collection<? extends ILecture> lecturesToDelete = Themis
                .getInstance().getApplicationModel().getCurrentProject()
                .getLectures();
        lecturesToDelete.removeAll(lectures);

        final Collection<? extends IModule> modulesToDelete = new HashSet<IModule>(Themis
                .getInstance().getApplicationModel().getCurrentProject()
                .getModules());
        modulesToDelete.removeAll(modules);

        // Used below to skip deleting activities one by one when their exercise, tutorial or
        // lecture is itself in a delete set.
        final Collection<ICourse> coursesToDelete = new HashSet<ICourse>();
        coursesToDelete.addAll(lecturesToDelete);
        coursesToDelete.addAll(exercisesToDelete);
        coursesToDelete.addAll(tutorialsToDelete);

        // Clears any follows-to selection that points at an activity about to be deleted, so
        // editFollowsTo does not write a link to a removed activity.
        for (final ModulePageEntryActivityModel modulePageEntryActivityModel : modulePageEntryActivityModels) {
            if (activitysToDelete.contains(modulePageEntryActivityModel.getFollowsTo())) {
                modulePageEntryActivityModel.getFollowsToModel().setSelectedItem(null);
            }
        }

        // Activities are deleted here only when their course is not in coursesToDelete.
        for (final IActivity iActivity : activitysToDelete) {
            if (!coursesToDelete.contains(iActivity.getCourse())) {
                iActivity.delete();
            }
        }
        // Exercises and tutorials are deleted here only when their module is not in
        // modulesToDelete. Lectures are never deleted directly in this method.
        for (final IExercise ex : exercisesToDelete) {
            if (!modulesToDelete.contains(ex.getModule())) {
                ex.delete();
            }
        }
        for (final ITutorial tut : tutorialsToDelete) {
            if (!modulesToDelete.contains(tut.getModule())) {
                tut.delete();
            }
        }
        // Modules are deleted last, after their remaining activities, exercises and tutorials have
        // been handled.
        for (final IModule mo : modulesToDelete) {
            mo.delete();
        }

    }

    /**
     * Writes each bound activity's follows-to from its model and keeps every other field as
     * stored. This runs as the final submit step, when all target activities exist and links to
     * deleted ones have been cleared.
     */
    private void editFollowsTo() {
        
        final Queue<TreeNode> queue = new LinkedList<TreeNode>();
        queue.add(this);
        while (!queue.isEmpty()) {
            final TreeNode node = queue.poll();

            final Enumeration<? extends TreeNode> en = node.children();
            while (en.hasMoreElements()) {
                final TreeNode treeNode = en.nextElement();
                queue.add(treeNode);
            }

            if (node instanceof ModulePageEntryActivityModel) {
                final ModulePageEntryActivityModel model = (ModulePageEntryActivityModel) node;
                if (model.getActivity() != null) {
                    model.getActivity().edit(
                            model.getNumber(),
                            model.getFollowsTo(),
                            model.getActivity().getResourcesNeeded(),
                            model.getActivity().getResourcesForbidden(),
                            model.getActivity().getRoomLocked(),
                            model.getActivity().getRoomsDesired(),
                            model.getActivity().getRoomsForbidden(),
                            model.getActivity().getTeachers());
                }
            }
        }
        
        
    }
 
    /**
     * Writes the model values of every bound node except follows-to. Activities keep their stored
     * follows-to here, and editFollowsTo overwrites it afterwards.
     */
    private void editTreeElementsWithoutFollowsTo() {
        final Queue<TreeNode> queue = new LinkedList<TreeNode>();
        queue.add(this);
        while (!queue.isEmpty()) {
            final TreeNode node = queue.poll();

            final Enumeration<? extends TreeNode> en = node.children();
            while (en.hasMoreElements()) {
                final TreeNode treeNode = en.nextElement();
                queue.add(treeNode);
            }

            if (node instanceof ModulePageEntryModel) {
                final ModulePageEntryModel model = (ModulePageEntryModel) node;
                if (model.getModule() != null) {
                    // The planning flag comes from the checkbox model, unlike during creation,
                    // where the stored flag is kept.
                    model.getModule()
                            .edit(model.getMaxExerciseSize(), model.getName(),
                                    model.getPlanningEnabledModel().isSelected());
                }
            } else if (node instanceof ModulePageEntryLectureModel) {
                // lectures have nothing to edit here
            } else if (node instanceof ModulePageEntryExerciseGroupModel) {
                final ModulePageEntryExerciseGroupModel model = (ModulePageEntryExerciseGroupModel) node;
                if (model.getExercise() != null) {
                    // Assigns the block chosen in the model; removeAlleBlocksFromExercises has
                    // already emptied the exercise's blocks in this submit.
                    model.getExercise().edit(model.getNumber(), model.getBlock());
                }
            } else if (node instanceof ModulePageEntryTutorialGroupModel) {
                final ModulePageEntryTutorialGroupModel model = (ModulePageEntryTutorialGroupModel) node;
                if (model.getTurorial() != null) {
                    model.getTurorial().edit(model.getNumber(), model.getBlock(),
                            model.getMaxSize());
                }
            } else if (node instanceof ModulePageEntryActivityModel) {
                final ModulePageEntryActivityModel model = (ModulePageEntryActivityModel) node;
                if (model.getActivity() != null) {
                    // Resources and teachers come from the models; room settings keep their stored
                    // values.
                    model.getActivity().edit(
                            model.getNumber(),
                            model.getActivity().getFollowsTo(),
                            model.getRequiredResources().getValues(),
                            model.getForbiddenModel().getValues(),
                            model.getActivity().getRoomLocked(),
                            model.getActivity().getRoomsDesired(),
                            model.getActivity().getRoomsForbidden(),
                            Arrays.asList(model.getTeacherModel().toArray(new ITeacher[0])));
                }
            }
        }
    }

    /**
     * Empties the blocks of every bound exercise and tutorial. It runs right before
     * editTreeElementsWithoutFollowsTo, which then sets each group's block from the model.
     */
    private void removeAlleBlocksFromExercises() {
        final Queue<TreeNode> queue = new LinkedList<TreeNode>();
        queue.add(this);
        while (!queue.isEmpty()) {
            TreeNode node = queue.poll();
            
            final Enumeration<? extends TreeNode> en = node.children();
            // A fresh empty set is created for each node, so no edit call shares a set with
            // another.
            final HashSet<IBlock> noBlocks = new HashSet<IBlock>();
            
            while (en.hasMoreElements()) {
                final TreeNode treeNode = en.nextElement();
                queue.add(treeNode);
            }
            
            if (node instanceof ModulePageEntryExerciseGroupModel) {
                final ModulePageEntryExerciseGroupModel model = (ModulePageEntryExerciseGroupModel) node;
                if (model.getExercise() != null) {
                    model.getExercise().edit(model.getNumber(), noBlocks);
                }
            } else if (node instanceof ModulePageEntryTutorialGroupModel) {
                final ModulePageEntryTutorialGroupModel model = (ModulePageEntryTutorialGroupModel) node;
                if (model.getTurorial() != null) {
                    // Tutorials keep their number and maximum size; only their blocks are emptied.
                    model.getTurorial().edit(model.getNumber(), noBlocks,
                            model.getMaxSize());
                }
            }
                    
        }
    }

}
