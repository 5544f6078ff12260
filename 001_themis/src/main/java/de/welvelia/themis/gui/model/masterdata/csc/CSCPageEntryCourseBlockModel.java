/*
 * One block of a course entry, holding its number and size. Built from a stored IBlock it copies
 * that block's values and listens to it, so later data changes are copied again on the Swing event
 * thread; built for a course entry it is a new block whose number follows the existing ones. save
 * and restore do nothing, and stateChanged lets the size follow a spinner.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.ISavable;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CSCPageEntryCourseBlockModel implements ISavable,
		IDatamanagementChangeListener, ChangeListener {

	protected boolean suspendListener;

	private IBlock block;

	private int number;

	private int size;

	public CSCPageEntryCourseBlockModel(
			final AbstractCSCPageEntryCourseModel courseEntry,
			final int blockSize) {

		final Collection<CSCPageEntryCourseBlockModel> col = courseEntry
				.getBlocks();

		final SortedSet<Integer> intSet = new TreeSet<Integer>();

		for (final CSCPageEntryCourseBlockModel cb : col) {
			intSet.add(cb.getNumber());
		}

		// Highest existing number plus one: blocks 1, 2 and 4 give 5, an empty list gives 1; a
		// larger next number from the preferences, such as 7, wins instead.
		int number = 0;
		for (final Integer integer : intSet) {
			number = Math.max(number, integer);
		}
		this.number = number + 1;
		if (courseEntry.getPreferences() != null) {
			this.number = Math.max(this.number, courseEntry.getPreferences()
					.getNextBlockNumber());
		}

		this.size = blockSize;
	}

	public CSCPageEntryCourseBlockModel(final IBlock block) {
		// The block must be non-null; setBlock registers this model as its change listener.
		this.setBlock(block);
		this.setSize(block.getSize());
		this.number = block.getNumber();
	}

	@Override
	public void datamanagemetChanged(final IDatamanagementObject l) {

		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The fields are re-read when the task runs, so the latest number and size of the
				// block are copied.
				CSCPageEntryCourseBlockModel.this.suspendListener = true;

				CSCPageEntryCourseBlockModel.this.number = CSCPageEntryCourseBlockModel.this.block
						.getNumber();
				CSCPageEntryCourseBlockModel.this.size = CSCPageEntryCourseBlockModel.this.block
						.getSize();

				CSCPageEntryCourseBlockModel.this.suspendListener = false;

			}
		});

	}

	/**
	 * @return the block
	 */
	public IBlock getBlock() {
		return this.block;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return this.number;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return this.size;
	}

	@Override
	public void restore() {
	}

	@Override
	public void save() {
	}

	/**
	 * @param block
	 *            the block to set
	 */
	public void setBlock(final IBlock block) {
		// Stops listening to the previous block so it no longer overwrites this model's values.
		if (this.block != null) {
			this.block.removeChangeListener(this);
		}
		this.block = block;
		this.block.addChangeListener(this);
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(final int number) {
		this.number = number;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(final int size) {
		this.size = size;
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		final Object source = e.getSource();
		// The event source must be a SpinnerNumberModel holding an Integer, or the casts throw
		// ClassCastException.
		final SpinnerNumberModel model = (SpinnerNumberModel) source;
		this.setSize(((Integer) model.getValue()).intValue());
	}

	@Override
	public String toString() {
		// The label pattern comes from the message bundle, with the block number filled in.
		return String.format(
				Messages.getString("CSCPageEntryCourseBlockModel.BlockName"), //$NON-NLS-1$
				this.number);
	}

}
