/*
 * Holds one row of the resource editor. The row either wraps a stored resource and takes its name
 * from it, or holds only a name for a resource that has not been created yet. The list shows the
 * name, because toString returns it.
 */
package de.welvelia.themis.gui.model.masterdata.resources;

import de.welvelia.themis.database.interfaces.IResource;

public class ResourcePageEntryModel {
    private String name;
    private IResource resource;

    public ResourcePageEntryModel(IResource resource) {
        this.resource = resource;
        this.name = resource.getName();
    }

    public ResourcePageEntryModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public IResource getResource() {
        return resource;
    }

    @Override
    public int hashCode() {
        // The hash follows the wrapped resource when there is one, and identity otherwise. A row
        // that is given a resource later therefore changes its hash code. equals is not
        // overridden, so two rows are equal only if they are the same object.
        if (resource != null) {
            return resource.hashCode();
        }

        return super.hashCode();
    }

    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(
                "name darf nicht null sein");
        }

        this.name = name;
    }

    public void setResource(IResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException(
                "resource darf nicht null sein");
        }

        // Attaching a resource also replaces the edited name with the resource's stored name.
        this.resource = resource;
        this.name = resource.getName();
    }

    @Override
    public String toString() {
        return name;
    }
}
