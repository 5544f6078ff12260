/*
 * A Swing tree that shows the current project's modules, courses and activities, and lets the user
 * set room preferences for an activity from a right-click menu. The constructor builds the model
 * from ActivityTreeRootNode and installs a renderer that picks an icon per node type. It also
 * registers the tree as a change listener on the project, the given timetable, the application
 * model and every module, course and activity. Each change notification is handed to the event
 * queue, where listeners are attached to any new children and the model is rebuilt by updateTree.
 * The rebuild keeps the previously expanded paths open. Room edits go through IActivity.edit, and
 * the tree is refreshed when the change notification comes back.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.ICourse;
import de.welvelia.themis.database.interfaces.IDatamanagementChangeListener;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.dragndrop.FromActivityPanelTransferHandler;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.widget.component.ConfirmDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ActivityTree extends JTree implements IDatamanagementChangeListener, IApplicationModelChangeListener {

	/**
	 * Opens the room popup for a right-clicked activity node. It offers three submenus (locked,
	 * desired, forbidden), each listing every room of the current project as a checkbox.
	 */
	private class RoomPreplaningMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			int selRow = getRowForLocation(e.getX(), e.getY());
			final TreePath selPath = getPathForLocation(e.getX(), e.getY());
			// getRowForLocation returns -1 when no row is under the pointer. Checking it first
			// means getPathForLocation has found a path before its last component is used.
			if ((selRow != -1) && (selPath.getLastPathComponent() instanceof ActivityNode)) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					// The clicked node is selected first, so the popup visibly belongs to that
					// activity even if another row was selected before.
					ActivityTree.this.setSelectionPath(selPath);
					JPopupMenu popup = new JPopupMenu();
					final IActivity act = ((ActivityNode) selPath.getLastPathComponent()).getActivty();
					JMenu menue1 = new JMenu(Messages.getString("ActivityTree.LockedRoom"));
					JMenu menue2 = new JMenu(Messages.getString("ActivityTree.DesiredRooms"));
					JMenu menue3 = new JMenu(Messages.getString("ActivityTree.ForbiddenRooms"));
					popup.add(menue1);
					popup.add(menue2);
					popup.add(menue3);
					for (final IRoom room : Themis.getInstance().getApplicationModel().getCurrentProject().getRooms()) {
						// The locked room is matched by reference with ==, while desired and
						// forbidden use the collections' contains.
						boolean isHardset = act.getRoomLocked() == room, isDesired = act.getRoomsDesired().contains(
								room), isForbiden = act.getRoomsForbidden().contains(room);

						final JCheckBoxMenuItem item1 = new JCheckBoxMenuItem(room.getName(), isHardset);
						item1.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								if (item1.isSelected()) {
									// Locking a room replaces both room lists with empty sets. The
									// user is asked to confirm only when one of those lists is
									// non-empty, and any dialog result other than 0 cancels the
									// edit.
									if (!act.getRoomsDesired().isEmpty() || !act.getRoomsForbidden().isEmpty()) {
										int erg = ConfirmDialog
												.showRememberdYesNoDialaog(
														"RoomDesired oder RoomForbidden schon Gesetzt wenn RoomLocked Gesetzt werden soll.",
														ActivityTree.this,
														Messages.getString("ActivityTree.AlreedyPresetsWhenLocked"));
										if (erg != 0) {
											return;
										}
									}
									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), room, new HashSet<IRoom>(), new HashSet<IRoom>(),
											act.getTeachers());
								} else {
									// Unticking the locked room passes null as the locked room and
									// also passes empty desired and forbidden sets.
									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), null, new HashSet<IRoom>(), new HashSet<IRoom>(),
											act.getTeachers());

								}

							}
						});
						menue1.add(item1);

						final JCheckBoxMenuItem item2 = new JCheckBoxMenuItem(room.getName(), isDesired);
						item2.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Every desired-room edit passes null as the locked room. Ticking
								// a desired room therefore removes any lock, which is why a lock
								// triggers a confirmation first; a room already forbidden triggers
								// the other one.
								if (item2.isSelected()) {
									if (act.getRoomLocked() != null) {
										int erg = ConfirmDialog
												.showRememberdYesNoDialaog(
														"RoomLocked schon Gesetzt wenn Room bei desired eingetragen werden soll.",
														ActivityTree.this,
														Messages.getString("ActivityTree.HasLocked"));
										if (erg != 0) {
											return;
										}
									} else if (act.getRoomsForbidden().contains(room)) {
										int erg = ConfirmDialog
												.showRememberdYesNoDialaog(
														"RoomDesired soll gesetzt werde, wenn er als RoomForbidden gesetzt ist.",
														ActivityTree.this, Messages
																.getString("ActivityTree.RoomForbiddenWhenDesired"));
										if (erg != 0) {
											return;
										}

									}

									// Copies are edited and passed to edit, so the activity's own
									// collections are not changed in place. Adding a room to
									// desired also removes it from forbidden, keeping one room out
									// of both lists.
									Collection<IRoom> desired = new ArrayList<IRoom>(act.getRoomsDesired());
									desired.add(room);
									Collection<IRoom> forbidden = new ArrayList<IRoom>(act.getRoomsForbidden());
									forbidden.remove(room);

									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), null, desired, forbidden, act.getTeachers());
								} else {

									// Unticking removes only this room from desired. The forbidden
									// list is passed on unchanged and the lock is still passed as
									// null.
									Collection<IRoom> desired = new ArrayList<IRoom>(act.getRoomsDesired());
									desired.remove(room);
									Collection<IRoom> forbidden = new ArrayList<IRoom>(act.getRoomsForbidden());

									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), null, desired, forbidden, act.getTeachers());

								}

							}
						});
						menue2.add(item2);

						final JCheckBoxMenuItem item3 = new JCheckBoxMenuItem(room.getName(), isForbiden);
						item3.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Mirrors the desired handler: ticking drops any lock and moves
								// the room from desired to forbidden, after the same kind of
								// confirmation. Unticking removes only this room from forbidden.
								if (item3.isSelected()) {
									if (act.getRoomLocked() != null) {
										int erg = ConfirmDialog
												.showRememberdYesNoDialaog(
														"RoomLocked schon Gesetzt wenn Room bei forbidden eingetragen werden soll.",
														ActivityTree.this,
														Messages.getString("ActivityTree.AlreadyLockedWhenDesired"));
										if (erg != 0) {
											return;
										}
									} else if (act.getRoomsDesired().contains(room)) {
										int erg = ConfirmDialog
												.showRememberdYesNoDialaog(
														"RoomForbidden soll gesetzt werde, wenn er als RoomDesired gesetzt ist.",
														ActivityTree.this,
														Messages.getString("ActivityTree.AlreadyDesiredWhenForbidden"));
										if (erg != 0) {
											return;
										}

									}

									Collection<IRoom> desired = new ArrayList<IRoom>(act.getRoomsDesired());
									desired.remove(room);
									Collection<IRoom> forbidden = new ArrayList<IRoom>(act.getRoomsForbidden());
									forbidden.add(room);

									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), null, desired, forbidden, act.getTeachers());
								} else {

									Collection<IRoom> desired = new ArrayList<IRoom>(act.getRoomsDesired());
									Collection<IRoom> forbidden = new ArrayList<IRoom>(act.getRoomsForbidden());
									forbidden.remove(room);

									act.edit(act.getNumber(), act.getFollowsTo(), act.getResourcesNeeded(), act
											.getResourcesForbidden(), null, desired, forbidden, act.getTeachers());

								}

							}
						});
						menue3.add(item3);

					}

					// The popup is rebuilt on every right click, so its checkbox states always
					// reflect the activity as it is at that moment.
					popup.show(ActivityTree.this, e.getX(), e.getY());
				}

			}

		}
	}

	private static final long serialVersionUID = 8930842694202086635L;

	private final IProject project;

	private final boolean showAll;

	/**
	 * The timetable argument is used only to register this tree as its listener. The tree is
	 * always built from the project passed in.
	 */
	public ActivityTree(IProject project, ITimetable cureentTimetable, final boolean showAll) {
		this.project = project;
		this.showAll = showAll;
		// The second argument, true, makes the model ask getAllowsChildren to decide leaf status.
		// Activity nodes then draw as leaves, and group nodes draw as folders even when they have
		// no children.
		setModel(new DefaultTreeModel(new ActivityTreeRootNode(project, showAll), true));
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = -8443929624855522093L;

			// DefaultTreeCellRenderer is one shared component, so icons set here stay in place for
			// later rows until another branch overrides them. They must be set before the super
			// call, which reads them while configuring the label.
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				if (value instanceof ActivityNode) {
					setLeafIcon(IconLoader.createIcon("activity.png"));
				} else if (value instanceof LectureNode) {
					setOpenIcon(IconLoader.createIcon("lecture_open.png"));
					setClosedIcon(IconLoader.createIcon("lecture.png"));
				} else if (value instanceof ExerciseGroupNode || value instanceof ExerciseNode) {
					setOpenIcon(IconLoader.createIcon("exercise_open.png"));
					setClosedIcon(IconLoader.createIcon("exercise.png"));
				} else if (value instanceof TutorialGroupNode || value instanceof TutorialNode) {
					setOpenIcon(IconLoader.createIcon("tutorial_open.png"));
					setClosedIcon(IconLoader.createIcon("tutorial.png"));
				} else if (value instanceof ModuleNode) {
					setOpenIcon(IconLoader.createIcon("module_open.png"));
					setClosedIcon(IconLoader.createIcon("module.png"));
				}

				Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
						hasFocus);

				// The red foreground is applied after the super call because that call resets the
				// foreground for selection and normal state.
				if ((value instanceof ModuleNode) && !((ModuleNode) value).getModule().isPlanningEnabled()) {
					component.setForeground(Color.RED);
				}
				return component;
			}
		});

		// Listeners are attached down to each activity so that edits made in the popup reach
		// datamanagemetChanged and rebuild the tree.
		project.addChangeListener(this);
		cureentTimetable.addChangeListener(this);
		Themis.getInstance().getApplicationModel().addListener(this);
		for (IModule m : project.getModules()) {
			m.addChangeListener(this);
			for (ICourse c : m.getCourses()) {
				c.addChangeListener(this);
				for (IActivity a : c.getActivities()) {
					a.addChangeListener(this);
				}
			}
		}

		setTransferHandler(new FromActivityPanelTransferHandler());
		setDragEnabled(true);
		// Single selection matches the popup and drag handling, which work on one activity path.
		TreeSelectionModel sel = new DefaultTreeSelectionModel();
		sel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setSelectionModel(sel);

		addMouseListener(new RoomPreplaningMouseListener());
	}

	@Override
	public void applicationModelChanged(ApplicationModel applicationModel) {
		// The newly current timetable is also watched, so appointments added or removed in it
		// refresh the tree. The refresh is queued on the event thread.
		if (applicationModel.getCurrentTimetable() != null) {
			applicationModel.getCurrentTimetable().addChangeListener(this);
		}
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				updateTree();
			}
		});
	}

	@Override
	public void datamanagemetChanged(final IDatamanagementObject l) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A changed project, module or course may have gained children. Listeners are
				// attached again to everything below it before the rebuild, so that new modules,
				// courses or activities also report changes.
				if (l instanceof IProject) {
					for (IModule m : project.getModules()) {
						m.addChangeListener(ActivityTree.this);
						for (ICourse c : m.getCourses()) {
							c.addChangeListener(ActivityTree.this);
							for (IActivity a : c.getActivities()) {
								a.addChangeListener(ActivityTree.this);
							}
						}
					}
				} else if (l instanceof IModule) {
					IModule m = (IModule) l;
					for (ICourse c : m.getCourses()) {
						c.addChangeListener(ActivityTree.this);
						for (IActivity a : c.getActivities()) {
							a.addChangeListener(ActivityTree.this);
						}
					}

				} else if (l instanceof ICourse) {
					ICourse c = (ICourse) l;
					for (IActivity a : c.getActivities()) {
						a.addChangeListener(ActivityTree.this);
					}

				}
				updateTree();
			}
		});
	}

	// Rebuilds the model and re-expands the paths that were expanded before.
	private void updateTree() {
		// The expanded paths are captured before the model is replaced, because they come from the
		// old model. The new root is built from the application model's current project, not from
		// the project field.
		Enumeration<TreePath> enumerator = getExpandedDescendants(new TreePath(getModel().getRoot()));
		setModel(new DefaultTreeModel(new ActivityTreeRootNode(Themis.getInstance().getApplicationModel()
				.getCurrentProject(), showAll), true));
		while (enumerator.hasMoreElements()) {
			TreePath path = enumerator.nextElement();
			// The old paths still work after the rebuild because TreePath compares its components
			// with equals, and the shown node classes compare by their wrapped domain object.
			setExpandedState(path, true);
		}
	}

}
