/*
 * Renders one timetable cell entry as a Swing panel. The entry is either a scheduled appointment
 * or a desired, forbidden or locked timeslot preset of an activity. Each constructor stores one
 * model object, sets a background colour and registers the panel as change listener on the objects
 * it displays. Draggable entries also get a transfer handler, a drag-start mouse listener and a
 * right-click popup. getType derives the kind from whichever field is non-null, and
 * initializeLablesAndTooltip rebuilds the stacked labels and, for appointments, the tooltip from
 * that kind. Change notifications rerun the rebuild on the event dispatch thread.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.algorithm.interfaces.struct.result.IManualTimetableRoomEditingFunctionResult;
import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.ILecture;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimeslotDesiredPreset;
import de.welvelia.themis.database.interfaces.ITimeslotForbiddenPreset;
import de.welvelia.themis.database.interfaces.ITimeslotLockedPreset;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.dragndrop.FromTimetableTableTransferHandler;
import de.welvelia.themis.gui.control.dragndrop.PostProcessingDataFlavor;
import de.welvelia.themis.gui.control.dragndrop.PreplanningDataFlavor;
import de.welvelia.themis.gui.control.dragndrop.TimetableTableDragStartMouseListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.SortedList;
import de.welvelia.themis.gui.util.StaticColors;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Hilfs-Klasse für die Darstellung von Eintragen (Panels) in der
 * Stundenplantabelle. (hier versteckt sich unter anderem eine Popup menu Policy)
 *
 */
public class TimetableElementPanel extends JPanel implements
		IDatamanagementChangeListener {

	/**
	 * Constant for determination.
	 */
	public static final int FORBIDDEN = 2;

	/**
	 * Constant for determination.
	 */
	public static final int DESIRED = 1;

	/**
	 * Constant for determination.
	 */
	public static final int APPOINTMENT = 0;

	/**
	 * Constant for determination.
	 */
	public static final int LOCKED = 3;

	private static final long serialVersionUID = -7577142020206786558L;

	/**
	 * Each constructor sets exactly one of these four fields and leaves the others null; getType
	 * and initializeLablesAndTooltip depend on that to tell which kind of entry the panel shows.
	 */
	private IAppointment appointment;
	private ITimeslotDesiredPreset desired;
	private ITimeslotForbiddenPreset forbidden;
	private ITimeslotLockedPreset locekd;

	static {
	    //Sollte die Tooltipp banal sein, allso nicht notwendig, so bleiben sie dennoch solange dort, wie es niemand schotz
        ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
    }

	/**
	 * Shared by all four constructors to attach their popup; the popup itself decides its content,
	 * this adapter only decides when and where it appears.
	 */
	class TimeTableElementPanelPopupMouseAdapter extends MouseAdapter {

	    JPopupMenu pop;

	    public TimeTableElementPanelPopupMouseAdapter(JPopupMenu pop) {
            this.pop = pop;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);

            // Only the third mouse button, usually the right one, opens the menu; other presses
            // are left to the other mouse listeners, such as the drag-start listener.
            if (e.getButton() != MouseEvent.BUTTON3) {
                return;
            }
            // JPopupMenu.show requires its invoker to be on screen, so a press on a hidden panel
            // is ignored instead of failing.
            if (TimetableElementPanel.this.isShowing()) {
                this.pop.show(TimetableElementPanel.this, e.getX(), e.getY());
            }
        }
	}

    /**
	 * Standardkonstruktor für Panels, die einen Appointment darstellen sollen.
	 *
	 * @param ele
	 *            Der Appointment, dessen Daten dargestellt werden sollen
	 * @param viewType
	 *            Welche Art von Datenarchitektur muss miteinbezogen werden?
	 *            Siehe auch {@link TimetableTableCellEditor}
	 */
	public TimetableElementPanel(IAppointment ele, int viewType) {
		// A grid of one column and any number of rows, so every label added later by setLables and
		// initializeLablesAndTooltip stacks vertically.
		super(new GridLayout(0, 1));

		this.appointment = ele;
		// notwendig auf das hier neue modul und alle dependet
		// caches zu reagieren
		this.appointment.addChangeListener(this);
		// Registering on activity, room, teachers, course and module means an edit to any of them
		// calls datamanagemetChanged and refreshes the labels and tooltip built from them.
		this.appointment.getActivity().addChangeListener(this);
		// An appointment may have no room yet, so the room is only watched when one is set.
		if (this.appointment.getRoom() != null) {
			this.appointment.getRoom().addChangeListener(this);
        }
		for (ITeacher t : this.appointment.getActivity().getTeachers()) {
			t.addChangeListener(this);
        }
		this.appointment.getActivity().getCourse().addChangeListener(this);
		this.appointment.getActivity().getCourse().getModule()
				.addChangeListener(this);

		// viewType picks the colour and whether the appointment can be dragged; only POSTPROCESSING
		// installs a transfer handler, so with any other viewType the panel gets neither drag
		// support nor a popup.
		if (viewType == TimetableTableCellEditor.PREPLANING) {
			this.setBackground(StaticColors.PREPLANING_APPOINTMENT);
		} else {
			this.setBackground(StaticColors.TIMETABLE_APPOINTMENT);
        }

		if (viewType == TimetableTableCellEditor.POSTPROCESSING) {
			this.setTransferHandler(new FromTimetableTableTransferHandler(
					PostProcessingDataFlavor.POSTPRCESSING_FLAVOR));
        }
		// With this constructor a handler exists only for POSTPROCESSING, so drag support and the
		// room popup come together or not at all.
		if (this.getTransferHandler() != null) {
			this.addMouseListener(new TimetableTableDragStartMouseListener());

			// The popup starts empty; its items are created by generateNewMenueStructure each time
			// it is about to open.
			final JPopupMenu pop = new JPopupMenu();
            pop.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    //Do nothing.
                }
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    //Do nothing.
                }
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Rebuilding on every opening makes the room list, penalties and check marks
                    // reflect the current project and timetable rather than the state when the
                    // panel was created.
                    TimetableElementPanel.this.generateNewMenueStructure(pop);
                }
            });

			this.addMouseListener(new TimeTableElementPanelPopupMouseAdapter(pop));
		}

        // Must come after the field is set, because getType throws when all four fields are null.
        initializeLablesAndTooltip();
	}

	/**
	 * Standardkonstruktor für Panels, die einen Wunschtag darstellen soll
	 *
	 * @param ele
	 *            Timeslot des zu Erzeugenden Wunschtags
	 */
	public TimetableElementPanel(ITimeslotDesiredPreset ele) {
		super(new GridLayout(0, 1));

		this.desired = ele;
        this.setBackground(StaticColors.PREPLANING_DESIRED);

		// Unlike the appointment constructor, only the activity is watched, since the labels of a
		// preset panel show just activity data.
		this.desired.getActivity().addChangeListener(this);
		this.setTransferHandler(new FromTimetableTableTransferHandler(
				PreplanningDataFlavor.PREPLANING_FLAVOR));
		  this.addMouseListener(new TimetableTableDragStartMouseListener());
		  JPopupMenu pop = new JPopupMenu();
		  JMenuItem item = new JMenuItem(Messages.getString("TimetableElementPanel.DeleteDesiredTimeslot")); //$NON-NLS-1$
		  item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				desired.delete();
			}
		});
		  pop.add(item);
		  item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToForbiddenTimeslot")); //$NON-NLS-1$
		  item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Timeslot and activity are read before delete so a forbidden preset for the same
				// pair can replace the desired one.
				ITimeslot t = desired.getTimeslot();
				IActivity a = desired.getActivity();
				desired.delete();
				Themis.getInstance().getDatabase().createTimeslotForbiddenPreset(t, a);
			}
		});
		  pop.add(item);
		  item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToLockedTimeslot")); //$NON-NLS-1$
	      // The activity and timeslot are captured now, at construction, and this panel is passed
	      // as parent for the listener's confirmation dialog.
	      item.addActionListener(new TimetableElementPanelToLockedPresetActionListener(desired.getActivity(), desired.getTimeslot(), this));

		  pop.add(item);
		  this.addMouseListener(new TimeTableElementPanelPopupMouseAdapter(pop));

		initializeLablesAndTooltip();
	}

	/**
	 * Standardkonstruktor für Panels, die einen verbotenen Tag darstellen soll
	 *
	 * @param ele
	 *            Timeslot des zu Erzeugenden verbotenen Tags
	 */
	public TimetableElementPanel(ITimeslotForbiddenPreset ele) {
		super(new GridLayout(0, 1));

		this.forbidden = ele;
        this.setBackground(StaticColors.PREPLANING_FORBIDDEN);

		this.setTransferHandler(new FromTimetableTableTransferHandler(
				PreplanningDataFlavor.PREPLANING_FLAVOR));
		this.addMouseListener(new TimetableTableDragStartMouseListener());
		this.forbidden.getActivity().addChangeListener(this);
		JPopupMenu pop = new JPopupMenu();
		// Same menu layout as the desired panel with the roles swapped: delete, switch to desired,
		// switch to locked.
		JMenuItem item = new JMenuItem(Messages.getString("TimetableElementPanel.DeleteForbiddenTimeslot")); //$NON-NLS-1$
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				forbidden.delete();
			}
		});
		pop.add(item);
		item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToDesiredTimeslot")); //$NON-NLS-1$
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Values are read before delete so the desired preset is created for the same
				// timeslot and activity.
				ITimeslot t = forbidden.getTimeslot();
				IActivity a = forbidden.getActivity();
				forbidden.delete();
				Themis.getInstance().getDatabase().createTimeslotDesiredPreset(t, a);
			}
		});
		pop.add(item);
		item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToLockedTimeslot")); //$NON-NLS-1$
		item.addActionListener(new TimetableElementPanelToLockedPresetActionListener(forbidden.getActivity(), forbidden.getTimeslot(), this));

		pop.add(item);
		   this.addMouseListener(new TimeTableElementPanelPopupMouseAdapter(pop));

		initializeLablesAndTooltip();
	}


    /**
     * Panel for a locked preset; its popup offers delete and conversion to desired or forbidden,
     * each reading timeslot and activity before deleting.
     */
    public TimetableElementPanel(ITimeslotLockedPreset ele) {
        super(new GridLayout(0, 1));

        this.locekd = ele;
        this.setBackground(StaticColors.PREPLANING_LOCKED);

        this.setTransferHandler(new FromTimetableTableTransferHandler(
                PreplanningDataFlavor.PREPLANING_FLAVOR));
        this.addMouseListener(new TimetableTableDragStartMouseListener());

        this.locekd.getActivity().addChangeListener(this);
        JPopupMenu pop = new JPopupMenu();
        JMenuItem item = new JMenuItem(Messages.getString("TimetableElementPanel.DeleteLockedTimeslot")); //$NON-NLS-1$
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                TimetableElementPanel.this.locekd.delete();
            }
        });
        pop.add(item);
        item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToDesiredTimeslot")); //$NON-NLS-1$
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ITimeslot t = TimetableElementPanel.this.locekd.getTimeslot();
                IActivity a = TimetableElementPanel.this.locekd.getActivity();
                TimetableElementPanel.this.locekd.delete();
                Themis.getInstance().getDatabase().createTimeslotDesiredPreset(t, a);
            }
        });
        pop.add(item);
        item = new JMenuItem(Messages.getString("TimetableElementPanel.ChangeToForbiddenTimeslot")); //$NON-NLS-1$
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ITimeslot t = TimetableElementPanel.this.locekd.getTimeslot();
                IActivity a = TimetableElementPanel.this.locekd.getActivity();
                TimetableElementPanel.this.locekd.delete();
                Themis.getInstance().getDatabase().createTimeslotForbiddenPreset(t, a);
            }
        });
        pop.add(item);
        this.addMouseListener(new TimeTableElementPanelPopupMouseAdapter(pop));

        initializeLablesAndTooltip();
    }


	/**
	 * Called for a change on any registered object. For appointments it registers on the current
	 * room and teachers again, so a room or teacher assigned after construction is also watched.
	 * The rebuild is deferred with invokeLater so labels are only touched on the event dispatch
	 * thread.
	 */
	@Override
	public void datamanagemetChanged(IDatamanagementObject object) {
		// notwendig auf das hier neue modul und alle dependet
		// caches zu reagieren
		if (this.appointment != null) {
			if (this.appointment.getRoom() != null) {
				this.appointment.getRoom().addChangeListener(this);
            }
			for (ITeacher t : this.appointment.getActivity().getTeachers()) {
				t.addChangeListener(this);
            }
		}

		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				initializeLablesAndTooltip();
				// The parent is revalidated too because the rebuilt labels can change this panel's
				// preferred height.
				if (TimetableElementPanel.this.getParent() != null) {
					((JComponent) TimetableElementPanel.this.getParent())
							.revalidate();
                }
				TimetableElementPanel.this.revalidate();
			}
		});
	}

	/**
	 * Clears the popup and fills it with a delete entry and a Rooms submenu; it is only installed
	 * by the appointment constructor, so appointment is non-null here.
	 */
	private void generateNewMenueStructure(final JPopupMenu popToChange) {
	    popToChange.removeAll();
		JMenuItem item = new JMenuItem(Messages.getString("TimetableElementPanel.DeleteEvent")); //$NON-NLS-1$
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				appointment.delete();
			}
		});
		popToChange.add(item);
		JMenu tempPop;

		tempPop = new JMenu(Messages.getString("TimetableElementPanel.Rooms")); //$NON-NLS-1$
		popToChange.add(tempPop);
		{

		    // Asks the manual-editing component which rooms this appointment could switch to in
		    // the current project and timetable. Valid placements carry a total penalty, forbidden
		    // ones a count of validity constraint violations.
		    IManualTimetableRoomEditingFunctionResult checkForRoomSwitch = Themis.getInstance().getAlgoritmComponent().getTimetableManualEditing().checkForRoomSwitch(Themis.getInstance().
		                getApplicationModel().getCurrentProject(), Themis.getInstance()
		                    .getApplicationModel().getCurrentTimetable(), this.appointment);

		    Collection<? extends IRoom> rooms = Themis.getInstance().getApplicationModel().getCurrentProject().getRooms();
		    Comparator<IRoom> roomComperator = new Comparator<IRoom>(){
                @Override
                public int compare(IRoom o1, IRoom o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
		    };

	        // Checked when the appointment has no room; choosing it clears the room while keeping
	        // the timeslot.
	        JCheckBoxMenuItem rItem = new JCheckBoxMenuItem(Messages.getString("TimetableElementPanel.NoRoom"));
	        if (this.appointment.getRoom() == null) {
                rItem.setSelected(true);
	        }
	        rItem.addActionListener(new ActionListener() {
	            @Override
                public void actionPerformed(ActionEvent e) {
	                appointment.edit(null, appointment.getTimeslot());
	                // Open editors are refreshed only when an active timetable exists, so the
	                // change shows at once.
	                if (Themis.getInstance().getApplicationModel().getActiveTimetable() != null) {
                        Themis.getInstance().getApplicationModel().getActiveTimetable().updateEditors();
	                }
	            }
	        });
	        tempPop.add(rItem);
	        tempPop.add(new JSeparator());
            // Rooms are listed by name ignoring case, so "a101" comes before "B2".
            for (final IRoom iRoom : new SortedList<IRoom>(rooms, roomComperator)) {
                if (checkForRoomSwitch.getValidRoomPlacements().containsKey(iRoom)) {
                    // A valid room shows in green with its penalty to two decimals, e.g. "H1
                    // (3.50)"; any other room is looked up in the forbidden placements and shows
                    // in red with its violation count, e.g. "H2 (2)".
                    rItem = new JCheckBoxMenuItem("<html><div style=\"color:#69d369;\">" + String.format("%1$s (%2$.2f)", iRoom.getName(), checkForRoomSwitch.getValidRoomPlacements().get(iRoom).getTotalPenalty()) + "</div>"); //$NON-NLS-1$
                } else {
                    rItem = new JCheckBoxMenuItem("<html><div style=\"color:#d36969;\">" + String.format("%1$s (%2$d)", iRoom.getName(), checkForRoomSwitch.getForbiddenRoomPlacements().get(iRoom).getNumberOfValidityConstraintViolations()) + "</div>"); //$NON-NLS-1$
                }

                // The items are not grouped, so check marks only mirror the state at the moment
                // the menu opened; the next opening rebuilds them.
                if (iRoom.equals(this.appointment.getRoom())) {
                    rItem.setSelected(true);
                }
                rItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Each listener captures its own final room, and moving the room keeps the
                        // appointment's current timeslot.
                        appointment.edit(iRoom, appointment.getTimeslot());
                        if (Themis.getInstance().getApplicationModel().getActiveTimetable() != null) {
                            Themis.getInstance().getApplicationModel().getActiveTimetable().updateEditors();
                        }
                    }
                });
                tempPop.add(rItem);
            }
		}
	}

	/**
	 * Null unless the appointment constructor was used.
	 */
	public IAppointment getAppointment() {
		return this.appointment;
	}

	/**
	 *
	 * @return der desired Preset oder null
	 */
	public ITimeslotDesiredPreset getDesired() {
		return this.desired;
	}

	/**
	 *
	 * @return der forbidden Preset oder null
	 */
	public ITimeslotForbiddenPreset getForbidden() {
		return this.forbidden;
	}

	/**
	 * Null unless the locked-preset constructor was used.
	 */
	public ITimeslotLockedPreset getLocekd() {
        return this.locekd;
    }

	/**
	 *
	 * @return APPOINTMENT, DESIRED, FORBIDDEN oder LOCKED
	 */
	public int getType() {
		if (this.appointment != null) {
            return APPOINTMENT;
        } else if (this.desired != null) {
            return DESIRED;
        } else if (this.forbidden != null) {
            return FORBIDDEN;
        } else if (this.locekd != null) {
            return LOCKED;
        }
		// Reached only when all four fields are null.
		throw new IllegalStateException(
				"Mindestens ein Wert muss gesetzt sein."); //$NON-NLS-1$
	}

	/**
	 * Erzeugt die Bezeichner für den Tag in der Tabelle.
	 */
	protected void initializeLablesAndTooltip() {
		// Clearing first lets repeated calls from change events replace the labels instead of
		// appending new ones.
		this.removeAll();
		// Reset so preset panels, which set no tooltip below, end up with none.
		this.setToolTipText(null);
		switch (getType()) {
		case APPOINTMENT:
			setLables(this.appointment.getActivity());

			// Appointments get a fourth row after the three from setLables: the room name, or an
			// empty label when no room is set.
			add(new JLabel(this.appointment.getRoom() == null ? "" : this.appointment //$NON-NLS-1$
							.getRoom().getName()));
			StringBuilder text = new StringBuilder("<html>"); //$NON-NLS-1$
			Collection<? extends IBlock> blocks = getAppointment()
					.getActivity().getCourse().getBlocks();
			// The first tooltip line depends on the course kind. A lecture shows its size, an
			// exercise shows its size against the module's maximum exercise size, and a tutorial
			// shows its size against its own maximum.
			if (getAppointment().getActivity().getCourse() instanceof ILecture) {
			    ILecture lecture = (ILecture) getAppointment().getActivity().getCourse();
			    text.append(Messages.getString("TimetableElementPanel.Size") + lecture.getSize() + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (getAppointment().getActivity().getCourse() instanceof IExercise) {
                IExercise exercise = (IExercise) getAppointment().getActivity().getCourse();
                text.append(String.format(Messages.getString("TimetableElementPanel.Size1/2"), exercise.getSize(), exercise.getModule().getMaxExerciseSize()) + "<br>");
            } else if (getAppointment().getActivity().getCourse() instanceof ITutorial) {
                ITutorial tutorial = (ITutorial) getAppointment().getActivity().getCourse();
                text.append(String.format(Messages.getString("TimetableElementPanel.Size1/2"), tutorial.getSize(), tutorial.getMaxSize()) + "<br>");
            }

			// Blocks are copied into a SortedList so they appear in that list's order rather than
			// the course's collection order.
			List<IBlock> sorted = new SortedList<IBlock>();
			sorted.addAll(blocks);
			for (IBlock b : sorted) {
				// Mandatory blocks, those whose nature is IBlock.PF, get the mandatory icon; every
				// other nature gets the optional one.
				text.append("<img src=\"" + IconLoader.getIconPath(b.getNature() == IBlock.PF ? "block_mandatory_small.png" : "block_optional_small.png") + "\">");
			    // The CSC name is split on "|". With one part, the first argument is empty and the
			    // second is the whole name. Otherwise they are the text before and after the first
			    // "|". So "A|B" gives "A" and "B", "AB" gives "" and "AB", and parts after the
			    // second are dropped.
			    text.append(String.format(Messages.getString("TimetableElementPanel.Tooltip"), b.getNumber(), b.getCSCPreferences().getCSC().getName().split("\\|").length == 1 ? "" : b.getCSCPreferences().getCSC().getName().split("\\|")[0], b.getCSCPreferences().getCSC().getName().split("\\|").length == 1 ? b.getCSCPreferences().getCSC().getName() : b.getCSCPreferences().getCSC().getName().split("\\|")[1], b.getSize()) + "<br>");
			}
			String s = text.toString();
			this.setToolTipText(s);
			break;
		case DESIRED:
			setLables(this.desired.getActivity());

			break;
		case FORBIDDEN:
			setLables(this.forbidden.getActivity());
			break;
		case LOCKED:
		    setLables(this.locekd.getActivity());
		    break;
		default:
			throw new IllegalArgumentException("Sollte nicht passieren"); //$NON-NLS-1$
		}
		// Widest
		setPreferredSize(getMinimumSize());
		setMaximumSize(new Dimension(Integer.MAX_VALUE, getMinimumSize().height));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// Both this panel and its parent are revalidated so the layout picks up the new label
		// rows.
		revalidate();
		if (getParent() != null) {
			((JComponent) getParent()).revalidate();
		}
	}

	/**
	 * Adds three rows: the module name, the course kind with number and event number, and the
	 * bracketed teacher list.
	 */
	protected void setLables(IActivity a) {
		StringBuilder name = null;

		name = new StringBuilder(a.getCourse().getModule().getName());
		add(new JLabel(name.toString()));
		name = new StringBuilder();
		// Lectures get no course number; exercises and tutorials append theirs right after the
		// kind label.
		if (a.getCourse() instanceof ILecture) {
			name.append(Messages.getString("TimetableElementPanel.Lecture")); //$NON-NLS-1$
		} else if (a.getCourse() instanceof IExercise) {
			name.append(Messages.getString("TimetableElementPanel.Exercise")); //$NON-NLS-1$
			name.append(a.getCourse().getNumber());
		} else if (a.getCourse() instanceof ITutorial) {
			name.append(Messages.getString("TimetableElementPanel.Tutorial")); //$NON-NLS-1$
			name.append(a.getCourse().getNumber());
		}
		name.append(" (" + String.format(Messages.getString("TimetableElementPanel.EventNumber"), a.getNumber())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		name.append(")"); //$NON-NLS-1$
		add(new JLabel(name.toString()));

		name = new StringBuilder("["); //$NON-NLS-1$
		for (ITeacher t : a.getTeachers()) {
			name.append(t.getName());
			name.append(", "); //$NON-NLS-1$
		}
		// A length above 1 means at least one teacher was appended, so the trailing ", " is cut.
		// Teachers A and B give "[A, B, ", then "[A, B", then "[A, B]"; no teachers give "[]".
		if (name.length() > 1) {
			name.delete(name.length() - 2, name.length()); // To remove the last
															// ', '
		}
		name.append("]"); //$NON-NLS-1$

		add(new JLabel(name.toString()));
		revalidate();
	}

}
