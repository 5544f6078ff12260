/*
 * Table model and leaf tree node listing the blocks of one course entry, one row per block with
 * its label and editable size, plus spinner models for the current, minimum and maximum block
 * size. Every edit, whether an added, deleted or resized block or a min/max spinner change, goes
 * through stateChanged, which marks the root CSCPageModel as modified and keeps the minimum at or
 * below the maximum. After each insert the new row's index is looked up with indexOf before the
 * insert event fires. When the bound preferences report a change, the rows and limits are rebuilt
 * from them on the Swing event thread.
 */
package de.welvelia.themis.gui.model.masterdata.csc;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.util.SortedList;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;

public abstract class AbstractCSCPageEntryCourseModel extends
		AbstractTableModel implements TreeNode, ChangeListener,
		IDatamanagementChangeListener {

	private static final long serialVersionUID = -3219276324606002071L;

	/**
	 * Set while stateChanged or a preference reload runs, so the spinner and row changes they make
	 * do not re-enter stateChanged.
	 */
	protected boolean suspendListenr;
	private final List<CSCPageEntryCourseBlockModel> blocks;

	/**
	 * Size used by the no-argument createBlock; it has no change listener, so changing it does not
	 * mark the page modified.
	 */
	private final SpinnerNumberModel currentBlockSize = new SpinnerNumberModel(
			5, 1, Integer.MAX_VALUE, 1);

	/**
	 * When true, preference change notifications are ignored entirely.
	 */
	private boolean disableListener;

	private final SpinnerNumberModel maxBlockSize = new SpinnerNumberModel(10,
			1, Integer.MAX_VALUE, 1);

	private final SpinnerNumberModel minBlockSize = new SpinnerNumberModel(5,
			1, Integer.MAX_VALUE, 1);

	private final TreeNode parent;

	private ICSCPreferences preferences;

	public AbstractCSCPageEntryCourseModel(final TreeNode parent) {
		this.maxBlockSize.addChangeListener(this);
		this.minBlockSize.addChangeListener(this);

		this.parent = parent;
		this.blocks = new SortedList<CSCPageEntryCourseBlockModel>();
		this.preferences = null;
	}

	public AbstractCSCPageEntryCourseModel(final TreeNode parent,
			final ICSCPreferences preferences) {
		this(parent);
		// The limits are copied from the preferences before setPreferences registers this model as
		// their listener.
		this.maxBlockSize.setValue(preferences.getBlockSizeMax());
		this.minBlockSize.setValue(preferences.getBlockSizeMin());
		setPreferences(preferences);
		this.maxBlockSize.addChangeListener(this);
		this.minBlockSize.addChangeListener(this);
		// One row per stored block; no table events fire here, as no table listener can be
		// attached to this model yet.
		for (final IBlock b : preferences.getBlocks()) {
			this.blocks.add(new CSCPageEntryCourseBlockModel(b));
		}

	}

	@Override
	public Enumeration<TreeNode> children() {

		// Always empty: the blocks are shown as table rows, not as tree children.
		return new Enumeration<TreeNode>() {

			@Override
			public boolean hasMoreElements() {
				return false;
			}

			@Override
			public TreeNode nextElement() {
				return null;
			}
		};
	}

	public void createBlock() {
		// Uses the current spinner value, so with the default of 5 a block of size 5 is created.
		createBlock(((Integer) this.currentBlockSize.getValue()).intValue());
	}

	public void createBlock(final IBlock block) {
		final CSCPageEntryCourseBlockModel blockModel = new CSCPageEntryCourseBlockModel(
				block);
		this.blocks.add(blockModel);
		final int i = this.blocks.indexOf(blockModel);
		this.fireTableRowsInserted(i, i);
		// A null event marks the page modified but skips the min/max clamping, which only runs for
		// spinner events.
		this.stateChanged(null);
	}

	public void createBlock(final int size) {
		// The block model's constructor numbers the new block from the numbers already in the list
		// and from the preferences.
		final CSCPageEntryCourseBlockModel block = new CSCPageEntryCourseBlockModel(
				this, size);
		this.blocks.add(block);
		final int i = this.blocks.indexOf(block);
		this.fireTableRowsInserted(i, i);
		this.stateChanged(null);
	}

	@Override
	public void datamanagemetChanged(final IDatamanagementObject l) {

		// The reload runs later on the Swing event thread, so table events fire there and
		// disableListener is read at that time.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (AbstractCSCPageEntryCourseModel.this.disableListener) {
					return;
				}

				if (l instanceof ICSCPreferences) {
					// Suspended so the deletes, inserts and limit updates below do not mark the
					// page modified.
					AbstractCSCPageEntryCourseModel.this.suspendListenr = true;

					int row;

					// Deletes from the last row down until the table is empty, so the index of
					// each remaining row never shifts.
					while ((row = getRowCount() - 1) >= 0) {
						deleteBlock(row);
					}

					final Set<? extends IBlock> currentBlocks = AbstractCSCPageEntryCourseModel.this.preferences
							.getBlocks();

					// Iterates over a snapshot copy of the preference blocks rather than the live
					// set.
					for (final IBlock iBlock : new LinkedList<IBlock>(
							currentBlocks)) {
						createBlock(iBlock);
					}
					// With the suspension flag set, stateChanged returns early, so the spinners'
					// cross bounds are not recomputed for these values.
					AbstractCSCPageEntryCourseModel.this.maxBlockSize
							.setValue(AbstractCSCPageEntryCourseModel.this.preferences
									.getBlockSizeMax());
					AbstractCSCPageEntryCourseModel.this.minBlockSize
							.setValue(AbstractCSCPageEntryCourseModel.this.preferences
									.getBlockSizeMin());
				}
				// Reset even when the changed object is not a preferences object.
				AbstractCSCPageEntryCourseModel.this.suspendListenr = false;

			}
		});
	}

	public void deleteBlock(final int rowNumber) {
		this.blocks.remove(rowNumber);
		// Also used by the reload, where the suspension flag keeps stateChanged from marking the
		// page modified.
		this.fireTableRowsDeleted(rowNumber, rowNumber);
		this.stateChanged(null);
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	public List<CSCPageEntryCourseBlockModel> getBlocks() {
		return this.blocks;
	}

	@Override
	public TreeNode getChildAt(final int childIndex) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		switch (columnIndex) {
		case 0:
			// Column 0 holds the block model itself and is displayed through its toString; column
			// 1 is numeric.
			return Object.class;
		case 1:
			return Number.class;
		}
		return Object.class;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(final int column) {
		if (column == 1) {
			return Messages.getString("CSCPageEntryCourseModel.BlockSize"); //$NON-NLS-1$
		}
		return Messages.getString("CSCPageEntryCourseModel.BlockNumber"); //$NON-NLS-1$
	}

	/**
	 * @return the currentBlockSize
	 */
	public SpinnerNumberModel getCurrentBlockSizeModel() {
		return this.currentBlockSize;
	}

	@Override
	public int getIndex(final TreeNode node) {
		return -1;
	}

	public int getMaxBlockSize() {
		return (Integer) this.maxBlockSize.getValue();
	}

	/**
	 * @return the maxBlockSize
	 */
	public SpinnerNumberModel getMaxBlockSizeModel() {
		return this.maxBlockSize;
	}

	public int getMinBlockSize() {
		return (Integer) this.minBlockSize.getValue();
	}

	/**
	 * @return the minBlockSize
	 */
	public SpinnerNumberModel getMinBlockSizeModel() {
		return this.minBlockSize;
	}

	@Override
	public CSCPageEntrySemesterModel getParent() {
		// Throws ClassCastException if the parent given to the constructor is another kind of tree
		// node.
		return (CSCPageEntrySemesterModel) this.parent;
	}

	/**
	 * @return the preferences
	 */
	public ICSCPreferences getPreferences() {
		return this.preferences;
	}

	@Override
	public int getRowCount() {
		return this.blocks.size();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {

		switch (columnIndex) {
		case 0:
			return this.blocks.get(rowIndex);
		case 1:
			return this.blocks.get(rowIndex).getSize();
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Only the size column can be edited.
		if (columnIndex == 1) {
			return true;

		}
		return false;
	}

	/**
	 * @return the disableListener
	 */
	public boolean isDisableListener() {
		return this.disableListener;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	/**
	 * @param disableListener
	 *            the disableListener to set
	 */
	public void setDisableListener(final boolean disableListener) {
		this.disableListener = disableListener;
	}

	public void setMaxBlockSize(final int maxBlockSize) {
		this.maxBlockSize.setValue(maxBlockSize);
	}

	public void setMinBlockSize(final int minBlockSize) {
		this.minBlockSize.setValue(minBlockSize);
	}

	public void setPreferences(final ICSCPreferences preferences) {
		this.preferences = preferences;
		preferences.addChangeListener(this);
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex,
			final int columnIndex) {
		// Rows past the end are ignored silently.
		if (rowIndex >= this.blocks.size()) {
			return;
		}

		if (columnIndex == 1) {
			// The value is cast to Integer, so the editor must deliver an Integer.
			this.blocks.get(rowIndex).setSize((Integer) aValue);
			this.stateChanged(null);
		} else {
			// AbstractTableModel.setValueAt does nothing, so other columns only mark the page
			// modified and fire the update event.
			super.setValueAt(aValue, rowIndex, columnIndex);
			this.stateChanged(null);
		}

		this.fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		if (this.suspendListenr) {
			return;
		}
		// The setValue and bound calls below fire change events back into this method; the flag
		// makes them return at once.
		this.suspendListenr = true;
		TreeNode node = this;

		// Walks up to the tree root, which must be a CSCPageModel for the cast below.
		while (node.getParent() != null) {
			node = node.getParent();
		}

		((CSCPageModel) node).setModified(true);

		Integer maxVal = (Integer) this.maxBlockSize.getValue();
		Integer minVal = (Integer) this.minBlockSize.getValue();

		// Only the spinner that changed is clamped: raising min to 12 while max is 10 sets min to
		// 10; lowering max to 3 while min is 5 sets max back to 5.
		if ((e != null) && (e.getSource() == this.minBlockSize)) {
			if (minVal.intValue() > maxVal.intValue()) {
				minVal = maxVal;
				this.minBlockSize.setValue(minVal);
			}
		}
		if ((e != null) && (e.getSource() == this.maxBlockSize)) {
			if (minVal.intValue() > maxVal.intValue()) {
				maxVal = minVal;
				this.maxBlockSize.setValue(maxVal);
			}
		}

		// Ties each spinner's bound to the other's value, so min can't be spun above max nor max
		// below min.
		this.minBlockSize.setMaximum(maxVal);
		this.maxBlockSize.setMinimum(minVal);

		this.suspendListenr = false;
	}

}
