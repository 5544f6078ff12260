/*
 * Declares preferences tying a CSC to blocks, with a capacity, minimum and maximum block size and
 * a next block number; Tutorial.edit accepts only blocks found here.
 */
package de.welvelia.themis.database.interfaces;

import java.util.Set;

public interface ICSCPreferences extends IDatamanagementObject {

    Set<? extends IBlock> getBlocks();

    int getBlockSizeMax();

    int getBlockSizeMin();

    int getCapacity();

    ICSC getCSC();

    int getNextBlockNumber();

}
