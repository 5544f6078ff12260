/*
 * Base panel for editing the blocks of one course entry. It holds a block table, spinners for the
 * minimum, maximum and new block size, add and delete buttons, a partition button and a label
 * showing the total of all block members. The constructor wires listeners that call into the
 * `model` field, so `setModel` must run before those buttons are used. `setModel` binds the table,
 * the spinners and the partition action to the entry model. A table-model listener keeps the total
 * label current as blocks change. Subclasses only arrange these protected widgets.
 */
package de.welvelia.themis.gui.view.dialog.masterdata.page.cscPage;

import de.welvelia.themis.database.interfaces.ICSCPreferences;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.masterdata.BlockPartitionAlgorithmAction;
import de.welvelia.themis.gui.interfaces.ISubmitable;
import de.welvelia.themis.gui.model.masterdata.csc.AbstractCSCPageEntryCourseModel;
import de.welvelia.themis.gui.model.masterdata.csc.CSCPageEntryCourseBlockModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.NumberSpinner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

public abstract class AbstractCSCPropertyPanel extends JPanel {
	private static final long serialVersionUID = 1262581250165359729L;

	protected JButton addBlockButton;
	Icon addBlockIcon = IconLoader.createIcon("block_add.png");

	protected JLabel allBlockMembersLable;

	protected JButton deleteBlockButton;
	Icon deleteBlockIcon = IconLoader.createIcon("block_delete.png");

	protected NumberSpinner maxBlockSize;

	protected NumberSpinner minBlockSize;

	/**
	 * Stays null until `setModel` runs. The add and delete listeners and the cell editor
	 * dereference it when they fire.
	 */
	protected AbstractCSCPageEntryCourseModel model;

	protected NumberSpinner newBlockSize;

	protected JButton paritionateBlockButton;

	protected JTable table;

	/**
	 * Kept only so that `setModel` can pass it to the partition action it creates.
	 */
	private final ISubmitable submitable;

	public AbstractCSCPropertyPanel(ISubmitable submitable) {
		super();

		this.submitable = submitable;

		table = new JTable();

		minBlockSize = new NumberSpinner();
		maxBlockSize = new NumberSpinner();
		newBlockSize = new NumberSpinner();
		addBlockButton = new JButton(addBlockIcon);
		deleteBlockButton = new JButton(deleteBlockIcon);
		// This button has no action until `setModel` sets one. Hiding the action text means only
		// the action's icon appears in the toolbar.
		paritionateBlockButton = new JButton();
		paritionateBlockButton.setHideActionText(true);
		allBlockMembersLable = new JLabel("Default");

		addBlockButton.setToolTipText(Messages
				.getString("AbstractCSCPropertyPanel.addBlock")); //$NON-NLS-1$
		deleteBlockButton.setToolTipText(Messages
				.getString("AbstractCSCPropertyPanel.deleteBlock")); //$NON-NLS-1$

		addBlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Assumes `setModel` has already been called. Adding a block changes the table
				// model, which fires `tableChanged` and so refreshes the total label.
				AbstractCSCPropertyPanel.this.model.createBlock();
			}
		});

		deleteBlockButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] selectedRows = AbstractCSCPropertyPanel.this.table
						.getSelectedRows();
				// Rows are sorted and then deleted from the highest index down, so earlier
				// deletions never shift rows still to be removed. For example, with rows 1 and 3
				// selected, row 3 goes first; deleting row 1 first would move the old row 3 to
				// index 2.
				Arrays.sort(selectedRows);

				for (int i = selectedRows.length - 1; i >= 0; i--) {
					// Any open editor is cancelled first, so it cannot write its spinner value
					// into a row that is removed or shifted.
					if (AbstractCSCPropertyPanel.this.table.getCellEditor() != null) {
						AbstractCSCPropertyPanel.this.table.getCellEditor()
								.cancelCellEditing();
					}

					AbstractCSCPropertyPanel.this.model
							.deleteBlock(selectedRows[i]);
				}

			}
		});

		// A 32-pixel row height leaves room for the spinner that the editor below puts into a
		// cell.
		table.setRowHeight(32);
		// Edits every Number column with a fresh spinner for each edit. The value is pushed live
		// through change listeners rather than only when editing stops.
		table.setDefaultEditor(Number.class, new TableCellEditor() {

			// Holds the listeners that `JTable` registers while an edit is active; the fire
			// methods notify them.
			List<CellEditorListener> listener = new ArrayList<CellEditorListener>();

			// The spinner model of the current edit. It is replaced on each
			// `getTableCellEditorComponent` call and read by `getCellEditorValue`.
			SpinnerNumberModel model;

			public void addCellEditorListener(CellEditorListener l) {
				listener.add(l);
			}

			public void cancelCellEditing() {
				fireEditingCanceled();
			}

			public Object getCellEditorValue() {
				return model.getValue();
			}

			public Component getTableCellEditorComponent(JTable table,
					Object value, boolean isSelected, int row, int column) {

				// The cell value must be an `Integer`. The spinner starts at that value and allows
				// 1 up to `Integer.MAX_VALUE` in steps of 1, so a cell holding 5 can be stepped
				// down to 1 but never to 0.
				model = new SpinnerNumberModel(((Integer) value).intValue(), 1,
						Integer.MAX_VALUE, 1);
				// Column 0 of the edited row must hold the row's `CSCPageEntryCourseBlockModel`.
				// Both it and the entry model listen to the spinner, so every single step reaches
				// them during editing.
				model
						.addChangeListener((CSCPageEntryCourseBlockModel) table
								.getValueAt(row, 0));
				model.addChangeListener(AbstractCSCPropertyPanel.this.model);
				NumberSpinner spinner = new NumberSpinner(model);

				return spinner;

			}

			// Any event starts editing, including a single click.
			public boolean isCellEditable(EventObject anEvent) {
				return true;
			}

			public void removeCellEditorListener(CellEditorListener l) {
				listener.remove(l);

			}

			public boolean shouldSelectCell(EventObject anEvent) {
				return true;
			}

			// Always reports success; the spinner model already keeps values within 1 to
			// `Integer.MAX_VALUE`.
			public boolean stopCellEditing() {
				fireEditingStopped();
				return true;
			}

			private void fireEditingCanceled() {
				// Listeners are notified from last to first by index, so a listener that removes
				// itself during its callback does not disturb the loop.
				for (int i = listener.size() - 1; i >= 0; i--) {
					listener.get(i)
							.editingCanceled(new ChangeEvent(this));

				}

			}

			private void fireEditingStopped() {
				for (int i = listener.size() - 1; i >= 0; i--) {
					listener.get(i)
							.editingStopped(new ChangeEvent(this));

				}

			}

		});

		// The delete button is enabled only while at least one row is selected.
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						AbstractCSCPropertyPanel.this.deleteBlockButton
								.setEnabled(AbstractCSCPropertyPanel.this.table
										.getSelectedRowCount() != 0);

					}
				});

		// Starts disabled because the table begins with no selection.
		deleteBlockButton.setEnabled(false);

	}

	/**
	 * Connects the widgets to an entry model. The table gets the model first. A listener then
	 * keeps the total label current, the partition action is built for this entry's preferences,
	 * and the three spinners share the model's size models.
	 */
	public void setModel(AbstractCSCPageEntryCourseModel model) {
		this.model = model;

		table.setModel(model);
		model.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				AbstractCSCPropertyPanel.this.setAllMemberLable();

			}
		});

		// The action takes a collection of preferences; here it holds only the preferences of this
		// single entry.
		Collection<ICSCPreferences> prefList = new ArrayList<ICSCPreferences>();
		prefList.add(model.getPreferences());

		paritionateBlockButton.setAction(new BlockPartitionAlgorithmAction(
					submitable, prefList));

		maxBlockSize.setModel(model.getMaxBlockSizeModel());
		minBlockSize.setModel(model.getMinBlockSizeModel());
		newBlockSize.setModel(model.getCurrentBlockSizeModel());

		// Fills the label immediately, because no table change event has fired yet for the new
		// model.
		setAllMemberLable();

	}

	/**
	 * Sums column 1 over all rows, and that column must hold `Integer` values. For example, blocks
	 * of 10, 12 and 8 give 30, which is inserted into the localized message. An empty table gives
	 * 0, and a null model leaves the label unchanged.
	 */
	protected void setAllMemberLable() {
		if (model == null) {
			return;
		}

		int i = 0;
		for (int j = 0; j < model.getRowCount(); j++) {
			i += (Integer) model.getValueAt(j, 1);

		}

		allBlockMembersLable.setText(String.format(Messages
				.getString("CSCPropertyPanel.TotalBlockSize"), i)); //$NON-NLS-1$

	}

}
