/*
 * Declares a numbered block tied to a module and a CSC preferences object, with a nature, a size
 * and int constants shared by implementers.
 */
package de.welvelia.themis.database.interfaces;

public interface IBlock extends IDatamanagementObject {

    int WPF = 1;
    int PF = 2;

    void delete();
    
    void edit(final int number);

    ICSCPreferences getCSCPreferences();

    IModule getModule();

    int getNature();

    int getNumber();

    int getSize();
    
}
