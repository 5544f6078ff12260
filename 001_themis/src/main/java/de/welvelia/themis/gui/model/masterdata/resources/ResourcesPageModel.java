/*
 * Keeps a sorted list of resource rows for the current project, where the user adds, renames and
 * removes resources in memory before either writing or dropping those edits. The constructor fills
 * the list from the project and then listens to its own list events, so every later change sets
 * the modified flag. Registered listeners hear of every flip of that flag. submit creates, renames
 * and deletes resources inside one database transaction, then runs the consistency and feasibility
 * checks. cancel rebuilds the list from the stored project.
 */
package de.welvelia.themis.gui.model.masterdata.resources;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.interfaces.ISubmitableListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.SortedListModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ResourcesPageModel
    extends SortedListModel<ResourcePageEntryModel>
    implements ISubmitable, ListDataListener {

    private static final long serialVersionUID = -7787573173556996914L;
    /**
     * Listeners notified through fireStateChanged whenever the modified flag actually changes.
     */
    private final List<ISubmitableListener> listeners = new LinkedList<ISubmitableListener>();
    /**
     * Set by any list event and cleared only by submit, cancel or an explicit call to setModified.
     */
    private boolean modified;

    public ResourcesPageModel() {
        Themis themis = Themis.getInstance();

        IProject project = themis.getApplicationModel().getCurrentProject();
        Collection<? extends IResource> resources = project.getResources();

        for (IResource resource : resources) {
            ResourcePageEntryModel entry = new ResourcePageEntryModel(resource);
            addElement(entry);
        }

        // The listener is added after the initial fill, so loading the stored resources does not
        // mark the page as modified.
        addListDataListener(this);
    }

    @Override
    public void addSubmitableListener(ISubmitableListener l) {
        listeners.add(l);
        // The state callback goes to every registered listener, not just the new one.
        fireStateChanged();
    }

    @Override
    public void cancel() {
        Themis themis = Themis.getInstance();
        IProject project = themis.getApplicationModel().getCurrentProject();

        // entferne alle neuen, noch nicht hinzugefuegten Ressourcen
        for (int i = getSize() - 1; i >= 0; i--) {
            // The loop runs backwards so that removing the entry at index i does not shift the
            // entries still to be visited.
            ResourcePageEntryModel entry = getElementAt(i);

            // A row with a name but no resource was added on the page and never stored.
            if (entry.getResource() == null
                && entry.getName() != null) {
                removeElement(entry);
            }
        }

        // stelle geloeschte Ressourcen wieder her und setze Namen zurueck
        Set<ResourcePageEntryModel> set = getValues();

        // For each stored resource, a matching row gets its stored name back. A resource with no
        // row, because it was removed on the page, is added again as a fresh row.
        for (IResource resource : project.getResources()) {
            boolean contained = false;

            for (ResourcePageEntryModel entry : set) {
                if (resource.equals(entry.getResource())) {
                    contained = true;
                    entry.setName(resource.getName());
                    break;
                }
            }

            if (!contained) {
                addElement(new ResourcePageEntryModel(resource));
            }
        }

        // The removals and additions above fired list events that set the flag, so it is cleared
        // last.
        setModified(false);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        setModified(true);
    }

    @Override
    public boolean isCancelable() {
        return isModified();
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public boolean isSubmitable() {
        return isModified();
    }

    @Override
    public void removeSubmitableListener(ISubmitableListener l) {
        listeners.remove(l);
    }

    public void setModified(boolean modified) {
        if (this.modified != modified) {
            this.modified = modified;

            fireStateChanged();
        }
    }

    @Override
    public void submit() {
        Themis themis = Themis.getInstance();
        IProject project = themis.getApplicationModel().getCurrentProject();
        // A copy of the stored resources. Whatever is still in it after the rename loop has no row
        // on the page and is deleted. For example, stored {A, B} and rows {A} means B is deleted.
        Collection<? extends IResource> resources = new HashSet<IResource>(
            project.getResources());
        Set<ResourcePageEntryModel> entries = getValues();

        Themis.getInstance().getDatabase().beginTransaction();
        try {
            // neu hinzugefuegte, noch nicht abgespeicherte Elemente uebernehmen
            for (int i = 0; i < getSize(); i++) {
                ResourcePageEntryModel entry = getElementAt(i);

                // New rows get a database resource here, before the rename loop, which calls
                // getResource().getName() on every row.
                if (entry.getResource() == null
                    && entry.getName() != null) {
                    entry.setResource(themis.getDatabase().createResource(project,
                        entry.getName()));
                }
            }

            for (ResourcePageEntryModel entry : entries) {
                String name = entry.getName();
                IResource resource = entry.getResource();

                // The resource is edited only when its name differs, so unchanged rows write
                // nothing.
                if (!name.equals(resource.getName())) {
                    resource.edit(name);
                }

                resources.remove(entry.getResource());
            }

            for (IResource resource : resources) {
                resource.delete();
            }
        } finally {
            // The transaction is always closed, even when a create, edit or delete throws.
            Themis.getInstance().getDatabase().endTransaction();
        }
        // The checks run only after the transaction is closed, and they are skipped if the block
        // above threw.
        themis.checkConsistency();
        themis.getFeasibilityEvaluationModel().checkFeasibility();

        setModified(false);
    }

    private void fireStateChanged() {
        for (ISubmitableListener listener : listeners) {
            listener.stateChanged(this);
        }
    }
}
