/*
 * Swing toolbar that mirrors a TimetableFilterModel as a row of icon-labelled combo boxes for
 * module, teacher, room, CSC, WPF and block, plus a module-activity box that is shown only in
 * debug mode. setModel puts the filter's sub-models into the combos and subscribes this view to
 * filter changes. applicationModelChanged rebinds to the active timetable's filter and registers
 * with that table, so a replaced table model also reaches stateChanged. Without a model, or when
 * all six checked sub-models are empty, the boxes and labels are disabled.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.DefaultCombobox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Bildet Swing gleich zu {@link TimetableFilterModel}. Wenn Model null ist,
 * dann werden Komponente disabled.
 * 
 * 
 */
public class TimetableFilterView extends JPanel implements
		IApplicationModelChangeListener, ChangeListener {

	private static final long serialVersionUID = -3740069343128392077L;

	private final JComboBox block;

	private final JLabel blockLabel;

	private final JComboBox csc;

	private final JLabel cscLabel;

	/**
	 * Filter currently bound to the combos; null while the view is cleared and disabled. Only
	 * setModel changes it.
	 */
	TimetableFilterModel model;

	private final JComboBox module;

	private final JComboBox moduleActivity;

	private final JLabel moduleLabel;

	private final JComboBox room;

	private final JLabel roomLabel;

	private final JComboBox teacher;

	private final JLabel teacherLabel;

	private final JComboBox wpf;

	private final JLabel wpfLabel;

	public TimetableFilterView() {
		// A null model leaves every combo with an empty model and disabled. Opacity is set
		// afterwards, so it does not affect that state.
		this((TimetableFilterModel) null);
		setOpaque(false);
	}

	/**
	 * Init JCombobox und registriert Listener.
	 * Wenn das Model null ist, werden alle JComponents disabled.
	 * 
	 * @param timtableFilterModel
	 */
	public TimetableFilterView(final TimetableFilterModel timtableFilterModel) {
		super(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		teacher = new DefaultCombobox();
		room = new DefaultCombobox();
		csc = new DefaultCombobox();
		wpf = new DefaultCombobox();
		block = new DefaultCombobox();
		module = new DefaultCombobox();
		moduleActivity = new DefaultCombobox();

		// Every combo gets the same fixed 140 x 32 preferred size, so the FlowLayout row keeps a
		// steady width whatever the entries' text length.
		final int width = 140;
		teacher.setPreferredSize(new Dimension(width, 32));
		room.setPreferredSize(new Dimension(width, 32));
		csc.setPreferredSize(new Dimension(width, 32));
		wpf.setPreferredSize(new Dimension(width, 32));
		block.setPreferredSize(new Dimension(width, 32));
		module.setPreferredSize(new Dimension(width, 32));
		moduleActivity.setPreferredSize(new Dimension(width, 32));

		// Renderer showing block icon, number and CSC name
		block.setRenderer(new ListCellRenderer() {

			// Captures the combo's previous renderer before it is replaced, so the decorated HTML
			// is still drawn by the standard look-and-feel renderer.
			ListCellRenderer renderer = block.getRenderer();

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				if (value instanceof IBlock) {
					final StringBuilder text = new StringBuilder("<html>");

					final IBlock block = (IBlock) value;
					// PF blocks get the mandatory icon and all other natures get the optional
					// icon. The CSC name has '|' turned into a space and "Semester" shortened,
					// e.g. "X|3. Semester" becomes "X 3. Sem.".
					text.append("<img src=\""
							+ IconLoader
									.getIconPath(block.getNature() == IBlock.PF ? "block_mandatory_small.png"
											: "block_optional_small.png") + "\">");
					text.append("&nbsp;#" + block.getNumber()
							+ Messages.getString("TimetableFilterView.ofCSC")
							+ block.getCSCPreferences().getCSC().getName()
									.replace('|', ' ').replace("Semester", "Sem.")
							+ "<br>");

					// Passes the StringBuilder as the value, so the delegate renders its text
					// form.
					return renderer.getListCellRendererComponent(list,
							text, index, isSelected, cellHasFocus);
				} else {
					return renderer.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
				}

			}
		});

		csc.setRenderer(new ListCellRenderer() {

			ListCellRenderer original = csc.getRenderer();

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				// The focused cell is drawn from the raw value without the HTML line split.
				if (cellHasFocus)
					return original.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
				String s = null;
				if (value instanceof ICSC) {
					ICSC csc = (ICSC) value;
					String tmp = csc.getName();
					// Only the first two '|' parts are used: "A|B" renders as A on one line and B
					// on a second line indented by four non-breaking spaces.
					if (tmp.contains("|")) {
						String[] array = tmp.split("\\|");
						tmp = array[0] + "<br/>" + "&nbsp;&nbsp;&nbsp;&nbsp;"
								+ array[1];
					}
					s = "<html>" + tmp + "</html>";
				} else if (value != null)
					s = value.toString();
				return original.getListCellRendererComponent(list, s, index,
						isSelected, cellHasFocus);
			}

		});

		wpf.setRenderer(new ListCellRenderer() {

			ListCellRenderer original = wpf.getRenderer();

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				if (cellHasFocus)
					return original.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
				String s = null;
				// Optional preferences show their module's name. Mandatory preferences collapse
				// into a single localized "all mandatory" entry.
				if (value instanceof IOptionalCSCPreferences) {
					IOptionalCSCPreferences csc = (IOptionalCSCPreferences) value;
					s = csc.getModule().getName();
				} else if (value instanceof IMandatoryCSCPreferences) {
					s = Messages.getString("TimetableFilterModel.AllMandatory");
				} else if (value != null)
					s = value.toString();
				return original.getListCellRendererComponent(list, s, index,
						isSelected, cellHasFocus);
			}

		});

		moduleActivity.setRenderer(new ListCellRenderer() {

			ListCellRenderer original = wpf.getRenderer();

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				if (cellHasFocus)
					return original.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
				String s = null;
				// Lectures, exercises and tutorials are labelled with a fixed German kind plus
				// their number, e.g. a lecture numbered 2 shows "Vorlesung #2". Other non-null
				// values fall back to toString.
				if (value instanceof ILecture) {
					ILecture lecture = (ILecture) value;
					s = String.format("Vorlesung #%d", Integer.valueOf(lecture
							.getNumber()));
				} else if (value instanceof IExercise) {
					IExercise lecture = (IExercise) value;
					s = String.format("Übung #%d", Integer.valueOf(lecture
							.getNumber()));
				} else if (value instanceof ITutorial) {
					ITutorial lecture = (ITutorial) value;
					s = String.format("Tutorium #%d", Integer.valueOf(lecture
							.getNumber()));
				} else if (value != null)
					s = value.toString();
				return original.getListCellRendererComponent(list, s, index,
						isSelected, cellHasFocus);
			}

		});

		cscLabel = new JLabel(IconLoader.createIcon("semester.png"));
		roomLabel = new JLabel(IconLoader.createIcon("room.png"));
		teacherLabel = new JLabel(IconLoader.createIcon("teacher.png"));
		wpfLabel = new JLabel(IconLoader.createIcon("bullet_blue_red.png"));
		blockLabel = new JLabel(IconLoader.createIcon("block.png"));
		moduleLabel = new JLabel(IconLoader.createIcon("module.png"));

		// Bound before the components are added, so the initial enabled state and combo contents
		// are in place when the panel first lays out.
		setModel(timtableFilterModel);

		add(moduleLabel);
		add(module);
		// The module-activity combo is only placed in the panel in debug mode. It is still
		// created, bound and enabled like the others.
		if (Themis.getInstance().isDebug())
			add(moduleActivity);
		add(teacherLabel);
		add(teacher);

		add(roomLabel);
		add(room);

		add(cscLabel);
		add(csc);

		add(wpfLabel);
		add(wpf);
		add(blockLabel);
		add(block);

		// Subscribes to the application-wide model so a change of active timetable or project
		// rebinds this view.
		Themis.getInstance().getApplicationModel().addListener(this);
	}

	/**
	 * {@link #TimetableFilterView(TimetableFilterModel)} with model of
	 * {@link TimetableTable}.
	 * 
	 * @param table
	 */
	public TimetableFilterView(final TimetableTable table) {
		this(table.getFilter());
	}

	@Override
	public void applicationModelChanged(final ApplicationModel applicationModel) {
		// Reads the singleton's model instead of the passed parameter. Either a missing active
		// timetable or a missing project clears the view.
		final ApplicationModel ap = Themis.getInstance().getApplicationModel();
		if (ap.getActiveTimetable() == null
				|| ap.getCurrentProject() == null) {
			setModel(null);
		} else {
			setModel(ap.getActiveTimetable().getFilter());
			// Registers with the table itself, so replacing that table's data model notifies
			// stateChanged with the table as source.
			ap.getActiveTimetable().addFilterModelListener(this);
		}
	}

	public TimetableFilterModel getModel() {
		return model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// Cascades the flag to every combo and its icon label, because disabling the panel alone
		// would not grey out its children.
		super.setEnabled(enabled);
		csc.setEnabled(enabled);
		cscLabel.setEnabled(enabled);
		room.setEnabled(enabled);
		roomLabel.setEnabled(enabled);
		teacher.setEnabled(enabled);
		teacherLabel.setEnabled(enabled);
		wpf.setEnabled(enabled);
		wpfLabel.setEnabled(enabled);
		block.setEnabled(enabled);
		blockLabel.setEnabled(enabled);
		module.setEnabled(enabled);
		moduleActivity.setEnabled(enabled);
		moduleLabel.setEnabled(enabled);
	}

	/**
	 * Setzt das Model für alle JComponent.
	 * 
	 * @param model
	 */
	public void setModel(final TimetableFilterModel model) {
		// Rebinding to the same non-null model does nothing. A different model unsubscribes the
		// old one first, so only the current filter keeps notifying this view.
		if (model != null && model != this.model) {
			if (this.model != null)
				this.model.removeChangemodelListener(this);
			this.model = model;
			this.model.addChangemodelListener(this);
			setModels();
		} else if (model == null) {
			this.model = null;
			csc.setModel(new DefaultComboBoxModel<Object>());
			room.setModel(new DefaultComboBoxModel<Object>());
			teacher.setModel(new DefaultComboBoxModel<Object>());
			block.setModel(new DefaultComboBoxModel<Object>());
			wpf.setModel(new DefaultComboBoxModel<Object>());
			module.setModel(new DefaultComboBoxModel<Object>());
			moduleActivity.setModel(new DefaultComboBoxModel<Object>());
			setEnabled(false);
		}

	}

	private void setModels() {
		// Guards calls from stateChanged that arrive after the model was cleared.
		if (model == null) {
			setEnabled(false);
			return;
		}
		teacher.setModel(model.getTeacherFilterModel());
		room.setModel(model.getRoomFilterModel());
		csc.setModel(model.getCscFilterModel());
		block.setModel(model.getBlockFilterModel());
		wpf.setModel(model.getWpfFilterModel());
		module.setModel(model.getModuleFilterModel());
		moduleActivity.setModel(model.getModuleActivityFilterModel());
		model.addChangemodelListener(this);
		// Enabled if at least one of the six listed sub-models has an entry. The module-activity
		// model is not checked, so it alone cannot keep the view enabled.
		if (teacher.getModel().getSize() == 0
				&& room.getModel().getSize() == 0
				&& csc.getModel().getSize() == 0
				&& block.getModel().getSize() == 0
				&& wpf.getModel().getSize() == 0
				&& module.getModel().getSize() == 0) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		// A TimetableTable source means the table's data model was replaced, so the view rebinds
		// to that table's filter. Any other source is a filter change, which reloads the combo
		// models and recomputes enablement.
		if (e.getSource() instanceof TimetableTable)
			setModel(((TimetableTable) e.getSource()).getFilter());
		else
			setModels();
	}

}
