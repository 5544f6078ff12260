/*
 * Builds the Swing combo box models that filter the timetable by CSC, WPF choice, block, module,
 * module activity, room and teacher, and passes each selection change on to registered
 * ChangeListeners. Each model shows a leading "not assigned" string, followed by data loaded
 * either from the current project or from another model's selection. A model reloads when the
 * application's current project changes or when a listed object reports a change. Three chains are
 * wired through ListDataListeners: CSC to WPF and block, WPF to block, and module to module
 * activity. Reloads and checks run later on the Swing event thread, so they see the state at the
 * moment the queued task runs.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.AbstractComboboxModel;
import de.welvelia.themis.gui.util.SortedList;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TimetableFilterModel implements IDatamanagementChangeListener, ListDataListener {
    /**
     * Listeners are held as weak keys, so a listener that nothing else references can be dropped
     * without calling removeChangemodelListener.
     */
    Set<ChangeListener> listener = Collections.newSetFromMap(new WeakHashMap<ChangeListener, Boolean>());
    /**
     * Typed by the abstract inner class so the listeners below can call getNotAssingedString and
     * reInelizeList on it.
     */
    private final AbstractFilterComboboxModel<?> blockFilterModel;
    private final ListDataListener cscDataListener;
    /**
     * Created by a field initializer, so it exists before the constructor body builds the WPF
     * model, which reads this model's selection while loading.
     */
    private final AbstractFilterComboboxModel<?> cscFilterModel = new CSCComboboxModel();
    private final AbstractFilterComboboxModel<?> moduleActivityFilterModel;
    private ListDataListener moduleDataListener;
    private final ComboBoxModel moduleFilterModel;
    /**
     * Room and teacher filters depend on no other filter and load straight from the project.
     */
    private final ComboBoxModel roomFilterModel = new RoomComboboxModel();
    private final ComboBoxModel teacherFilterModel = new TeacherComboboxModel();
    private final ListDataListener wpfDataListener;
    private final AbstractFilterComboboxModel<?> wpfFilterModel;

    /**
     * Keeps a copy of one collection behind a fixed placeholder at index 0. It stays registered as
     * a change listener on the application model, on the current project and on each listed
     * IDatamanagementObject. Subclasses supply the collection and the placeholder text.
     */
    private abstract class AbstractFilterComboboxModel<E> extends AbstractComboboxModel implements
	    IApplicationModelChangeListener, IDatamanagementChangeListener {
	private final SortedList<E> datamanagmentList = new SortedList<E>();

	private IProject project;

	public AbstractFilterComboboxModel() {
	    // The list is still empty here, so element 0 is the placeholder. If the application has no
	    // current project yet, project and current project are both null, nothing loads and only
	    // the placeholder is shown.
	    setSelectedItem(getElementAt(0));
	    Themis.getInstance().getApplicationModel().addListener(this);
	    applicationModelChanged(Themis.getInstance().getApplicationModel());
	}

	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
	    // Only a switch to a different project, compared by reference, triggers a reload; repeated
	    // notifications for the same project are ignored.
	    if (project != applicationModel.getCurrentProject()) {

		// Listeners must come off the old elements before the list is cleared, since nothing else
		// keeps those elements to detach them later.
		for (E element : datamanagmentList) {
		    if (element instanceof IDatamanagementObject) {
			((IDatamanagementObject) element).removeChangeListener(this);
		    }
		}
		if (project != null) {
		    project.removeChangeListener(this);
		}

		project = applicationModel.getCurrentProject();
		if (project != null) {
		    project.addChangeListener(this);
		}

		// Dependent subclasses read another model's selection here, not the project, so this
		// reload also reflects that selection.
		datamanagmentList.clear();
		datamanagmentList.addAll(getCollection());

		for (E element : datamanagmentList) {
		    if (element instanceof IDatamanagementObject) {
			((IDatamanagementObject) element).addChangeListener(this);
		    }
		}
		fireListDataListener();
		// A selection that is no longer in the reloaded list falls back to the placeholder.
		checkSelectedItem();
	    }
	}

	@Override
	public void datamanagemetChanged(final IDatamanagementObject object) {
	    EventQueue.invokeLater(new Runnable() {
		@Override
		public void run() {
		    // A changed CSC is only re-sorted in place; the list is neither reloaded nor are its
		    // listeners moved.
		    if (object instanceof ICSC) {
			datamanagmentList.sort();
			fireListDataListener();
		    } else {
			// reInelizeList queues its own task first, and invokeLater runs tasks in order, so the
			// check queued next sees the reloaded list.
			reInelizeList();
			EventQueue.invokeLater(new Runnable() {
			    @Override
			    public void run() {
				checkSelectedItem();
			    }
			});
		    }
		    // This check runs now, against the list as it was before the queued reload.
		    checkSelectedItem();
		}
	    });
	}

	@Override
	public Object getElementAt(int index) {
	    // Example: with three rooms getSize is 4, index 0 returns the placeholder and index 2
	    // returns the room at list index 1.
	    return index == 0 ? getNotAssingedString() : datamanagmentList.get(index - 1);
	}

	@Override
	public int getSize() {
	    return datamanagmentList.size() + 1;
	}

	/**
	 * Does the same detach, reload and reattach as applicationModelChanged, but as a queued task
	 * for the unchanged project and without checking the selection; callers reset or check the
	 * selection themselves.
	 */
	public void reInelizeList() {
	    EventQueue.invokeLater(new Runnable() {
		@Override
		public void run() {
		    for (E element : datamanagmentList) {
			if (element instanceof IDatamanagementObject) {
			    ((IDatamanagementObject) element).removeChangeListener(AbstractFilterComboboxModel.this);
			}
		    }
		    datamanagmentList.clear();
		    datamanagmentList.addAll(getCollection());
		    for (E element : datamanagmentList) {
			if (element instanceof IDatamanagementObject) {
			    ((IDatamanagementObject) element).addChangeListener(AbstractFilterComboboxModel.this);
			}
		    }
		    fireListDataListener();
		}
	    });
	}

	@Override
	protected void fireSelectionChanged() {
	    super.fireSelectionChanged();
	    // Every selection change of a filter also notifies the outer model's ChangeListeners.
	    TimetableFilterModel.this.fireModelChanged();
	}

	protected abstract Collection<? extends E> getCollection();

	protected abstract String getNotAssingedString();

	protected IProject getProject() {
	    return project;
	}

	private void checkSelectedItem() {
	    // The placeholder string is never part of the list, so while it is selected this sets it
	    // again.
	    if (!datamanagmentList.contains(getSelectedItem())) {
		setSelectedItem(getElementAt(0));
	    }
	}

    }

    /**
     * Order matters: WPF is built before block and module before module activity, because each
     * dependent model reads the other's selection inside its own constructor and would otherwise
     * find a null field.
     */
    public TimetableFilterModel(TimetableTable table) {
	moduleFilterModel = new ModulComboboxModel();
	moduleActivityFilterModel = new ModulActivityComboboxModel();
	wpfFilterModel = new WPFComboboxModel();
	blockFilterModel = new BlockComboboxModel();

	// a change of the whole list (indices -1/-1) resets and reloads the dependent filters
	cscDataListener = new ListDataListener() {

	    @Override
	    public void contentsChanged(ListDataEvent e) {
		if (e.getType() == ListDataEvent.CONTENTS_CHANGED && e.getIndex0() == -1 && e.getIndex1() == -1) {

		    // WPF is reset synchronously before the block reload task runs, so that task reads the
		    // WPF placeholder and leaves the block list empty until a WPF entry is chosen.
		    wpfFilterModel.setSelectedItem(wpfFilterModel.getNotAssingedString());
		    wpfFilterModel.reInelizeList();
		    blockFilterModel.setSelectedItem(blockFilterModel.getNotAssingedString());
		    blockFilterModel.reInelizeList();
		}
	    }

	    @Override
	    public void intervalAdded(ListDataEvent e) {
	    }

	    @Override
	    public void intervalRemoved(ListDataEvent e) {
	    }
	};

	wpfDataListener = new ListDataListener() {

	    @Override
	    public void contentsChanged(ListDataEvent e) {
		// Only the block filter depends on the WPF choice, so only it is reset and reloaded.
		if (e.getType() == ListDataEvent.CONTENTS_CHANGED && e.getIndex0() == -1 && e.getIndex1() == -1) {
		    blockFilterModel.setSelectedItem(blockFilterModel.getNotAssingedString());
		    blockFilterModel.reInelizeList();
		}
	    }

	    @Override
	    public void intervalAdded(ListDataEvent e) {
	    }

	    @Override
	    public void intervalRemoved(ListDataEvent e) {
	    }

	};
	// The chains are attached after the models have loaded, so their initial loads do not trigger
	// resets.
	wpfFilterModel.addListDataListener(wpfDataListener);
	cscFilterModel.addListDataListener(cscDataListener);

	moduleDataListener = new ListDataListener() {

	    @Override
	    public void contentsChanged(ListDataEvent e) {
		if (e.getType() == ListDataEvent.CONTENTS_CHANGED && e.getIndex0() == -1 && e.getIndex1() == -1) {

		    // The reload reads the newly selected module; with the module placeholder selected the
		    // activity list is empty.
		    moduleActivityFilterModel.setSelectedItem(moduleActivityFilterModel.getNotAssingedString());
		    moduleActivityFilterModel.reInelizeList();
		}
	    }

	    @Override
	    public void intervalAdded(ListDataEvent e) {
	    }

	    @Override
	    public void intervalRemoved(ListDataEvent e) {
	    }

	};
	moduleFilterModel.addListDataListener(moduleDataListener);

	// Without a project in the table's model, this model registers on no project and fires no
	// initial change.
	if (table.getModel().getProject() == null) {
	    return;
	}
	// Registration uses the application's current project, read separately from the table's model.
	IProject currentProject = Themis.getInstance().getApplicationModel().getCurrentProject();
	currentProject.addChangeListener(this);
	init();

    }

    public void addChangemodelListener(ChangeListener changeListener) {
	listener.add(changeListener);
    }

    // @formatter:off
    @Override
    public void contentsChanged(ListDataEvent e) { fireModelChanged(); }

    @Override
    public void datamanagemetChanged(final IDatamanagementObject object) {
	// Any change the project reports is answered by a queued init, which only notifies the
	// ChangeListeners.
	EventQueue.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		init();
	    }
	});
    }

    public AbstractComboboxModel getBlockFilterModel() {
        return blockFilterModel;
    }

    public ComboBoxModel getCscFilterModel() {
        return cscFilterModel;
    }

    public ComboBoxModel getModuleActivityFilterModel() { return moduleActivityFilterModel; }

    public ComboBoxModel getModuleFilterModel() { return moduleFilterModel; }

    public ComboBoxModel getRoomFilterModel() { return roomFilterModel; }

    public ComboBoxModel getTeacherFilterModel() { return teacherFilterModel; }

    public AbstractComboboxModel getWpfFilterModel() {
        return wpfFilterModel;
    }

    @Override
    public void intervalAdded(ListDataEvent e) { fireModelChanged(); }

    @Override
    public void intervalRemoved(ListDataEvent e) { fireModelChanged(); }

    // @formatter:on

    public void removeChangemodelListener(ChangeListener changeListener) {
	listener.remove(changeListener);
    }

    protected void fireModelChanged() {
	// Copying the set first lets listeners add or remove themselves during notification without
	// breaking the iteration; each listener gets its own event with this model as source.
	ArrayList<ChangeListener> list = new ArrayList<ChangeListener>(listener);
	for (ChangeListener changeListener : list) {
	    changeListener.stateChanged(new ChangeEvent(this));
	}
    }

    private void init() {
	fireModelChanged();
    }

    private class BlockComboboxModel extends AbstractFilterComboboxModel<IBlock> {

	@Override
	protected Collection<? extends IBlock> getCollection() {
	    // Only a concrete preference set yields blocks; the placeholder or the "all optional" text
	    // gives an empty list.
	    Object selectedItem = wpfFilterModel.getSelectedItem();
	    if (selectedItem instanceof ICSCPreferences) {
		ICSCPreferences pref = (ICSCPreferences) selectedItem;
		return pref.getBlocks();
	    }
	    return new LinkedList<IBlock>();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.NoBlock");
	}

    }

    private class CSCComboboxModel extends AbstractFilterComboboxModel<ICSC> {

	@Override
	protected Collection<? extends ICSC> getCollection() {
	    if (getProject() == null) {
		return new LinkedList<ICSC>();
	    }
	    return getProject().getCSC();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.NoCSC");
	}

    }

    private class ModulActivityComboboxModel extends AbstractFilterComboboxModel<ICourse> {

	@Override
	protected Collection<? extends ICourse> getCollection() {
	    // Any selection that is not a module, such as the placeholder, gives no activities.
	    if (!(moduleFilterModel.getSelectedItem() instanceof IModule)) {
		return new LinkedList<ICourse>();
	    }
	    return ((IModule) moduleFilterModel.getSelectedItem()).getCourses();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.noModuleActivity");
	}

    }

    private class ModulComboboxModel extends AbstractFilterComboboxModel<IModule> {

	@Override
	protected Collection<? extends IModule> getCollection() {
	    if (getProject() == null) {
		return new LinkedList<IModule>();
	    }
	    return getProject().getModules();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.noModule");
	}

    }

    private class RoomComboboxModel extends AbstractFilterComboboxModel<IRoom> {

	@Override
	protected Collection<? extends IRoom> getCollection() {
	    if (getProject() == null) {
		return new LinkedList<IRoom>();
	    }
	    return getProject().getRooms();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.NoRoom");
	}

    }

    private class TeacherComboboxModel extends AbstractFilterComboboxModel<ITeacher> {

	@Override
	protected Collection<? extends ITeacher> getCollection() {
	    if (getProject() == null) {
		return new LinkedList<ITeacher>();
	    }
	    return getProject().getTeachers();
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.NoTeacher");
	}

    }

    private class WPFComboboxModel extends AbstractFilterComboboxModel<Object> {

	@Override
	protected Collection<Object> getCollection() {
	    // With no CSC chosen, for example the placeholder selected, the WPF list is empty.
	    if (!(cscFilterModel.getSelectedItem() instanceof ICSC)) {
		return new LinkedList<Object>();
	    }
	    LinkedList<Object> erg = new LinkedList<Object>(((ICSC) cscFilterModel.getSelectedItem())
		    .getOptionalCSCPreferences());
	    // The two addFirst calls run in reverse, so the returned collection starts with the
	    // mandatory preferences, then the "all optional" text, then the optional preferences.
	    erg.addFirst(Messages.getString("TimetableFilterModel.AllOptonal"));
	    erg.addFirst(((ICSC) cscFilterModel.getSelectedItem()).getMandatoryCSCPreferences());
	    return erg;
	}

	@Override
	protected String getNotAssingedString() {
	    return Messages.getString("TimetableFilterModel.NoModule");
	}

    }

}
