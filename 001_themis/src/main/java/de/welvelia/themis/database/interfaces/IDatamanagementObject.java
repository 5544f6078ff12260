/*
 * Base of every data object, letting change and delete listeners be added and removed. equals and
 * hashCode are redeclared because objects are compared and kept in hash sets, as Tutorial.edit
 * does when skipping itself.
 */
package de.welvelia.themis.database.interfaces;

public interface IDatamanagementObject {
    
    public void addChangeListener(final IDatamanagementChangeListener datamanagementChangeListener);
    public void addDeleteListener(final IDatamanagementDeleteListener datamanagementDeleteListener);
    @Override
    public boolean equals(final Object object);
    @Override
    public int hashCode();
    public void removeChangeListener(final IDatamanagementChangeListener datamanagementChangeListener);
    public void removeDeleteListener(final IDatamanagementDeleteListener datamanagementDeleteListener);    
    @Deprecated
    @Override
    public String toString();
    
}
