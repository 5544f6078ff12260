/*
 * Choice tuple made of a list of selectable strings and the index of the chosen one, which
 * setSelectedIndex can refuse with IllegalValueException.
 */
package de.welvelia.themis.algorithm.interfaces.struct.tuple;

import de.welvelia.themis.algorithm.exception.IllegalValueException;

import java.util.List;

public interface IWriteableListAlgorithmTuple extends IAlgorithmTuple {
    public List<String> getSelectableValues();

    public int getSelectedIndex();

    public void setSelectedIndex(int index) throws IllegalValueException;
}
