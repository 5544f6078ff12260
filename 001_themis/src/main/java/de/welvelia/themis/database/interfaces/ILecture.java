/*
 * Declares a lecture course whose only edit changes its number; it declares no delete.
 */
package de.welvelia.themis.database.interfaces;

public interface ILecture extends ICourse {

    void edit(int number);

}
