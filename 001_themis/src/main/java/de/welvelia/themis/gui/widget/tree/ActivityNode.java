/*
 * A leaf tree node that wraps one activity and renders it as an HTML label. The label shows the
 * activity number and, in brackets, coloured markers for its locked, forbidden and desired rooms.
 * Equality and hashing depend only on the wrapped activity, so nodes built for the same activity
 * in a rebuilt tree compare equal. isPlaned asks the application's current timetable whether the
 * activity has an appointment, and ExerciseGroupNode uses it to filter nodes.
 */
package de.welvelia.themis.gui.widget.tree;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IAppointment;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.StaticColors;

import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public class ActivityNode implements TreeNode {
	/**
	 * Orders nodes by their activity number, compared as an integer, so activity 3 sorts before
	 * activity 12. ExerciseGroupNode uses it to keep its child list sorted.
	 */
	public static class AlphaNumComperator implements Comparator<ActivityNode> {
		@Override
		public int compare(ActivityNode o1, ActivityNode o2) {
			return Integer.valueOf(o1.getActivty().getNumber()).compareTo(
					Integer.valueOf(o2.getActivty().getNumber()));
		}

	}

	IActivity activty;
	TreeNode parent;

	/**
	 * The parent is stored as given and returned by getParent. This node never reports itself as a
	 * child of that parent.
	 */
	public ActivityNode(TreeNode parantNode, IActivity a) {
		parent = parantNode;
		activty = a;
	}

	/**
	 * The enumeration is always empty because an activity node never has children.
	 */
	@Override
	public Enumeration<TreeNode> children() {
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

	/**
	 * Only the wrapped activity is compared; the parent is ignored. So two nodes for the same
	 * activity under different parents are equal, and getIndex lookups in a parent's list can find
	 * a node by its activity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ActivityNode other = (ActivityNode) obj;
		if (activty == null) {
			if (other.activty != null) {
				return false;
			}
		} else if (!activty.equals(other.activty)) {
			return false;
		}
		return true;
	}

	public IActivity getActivty() {
		return activty;
	}

	/**
	 * Returning false makes this a leaf in a DefaultTreeModel created with asksAllowsChildren set
	 * to true, as ActivityTree creates it.
	 */
	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		return -1;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activty == null) ? 0 : activty.hashCode());
		return result;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	/**
	 * Looks up the current timetable through the Themis singleton, so it needs that timetable to
	 * be set when called. The result is true when the timetable returns an appointment for this
	 * activity.
	 */
	public boolean isPlaned() {
		IAppointment appointmentInTimetable = Themis.getInstance()
				.getApplicationModel().getCurrentTimetable()
				.getAppointment(activty);
		if (appointmentInTimetable != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// getRGB includes the alpha byte, and the first two hex digits are dropped to leave the
		// RRGGBB part. For opaque red, 0xFFFF0000 gives "ffff0000", which is trimmed to "ff0000".
		String colorString = Integer.toHexString(StaticColors.PREPLANING_LOCKED
				.getRGB());
		colorString = colorString.substring(2, colorString.length());
		if (activty.getRoomLocked() != null) {
			builder.append(String
					.format("<span style=\"border-width:1px; background-color:#%s\">&nbsp; %s &nbsp;</span>",
							colorString, activty.getRoomLocked().getName()));

		}
		colorString = Integer.toHexString(StaticColors.PREPLANING_FORBIDDEN
				.getRGB());
		colorString = colorString.substring(2, colorString.length());
		// Forbidden rooms are appended after the locked room, and desired rooms follow them. A ",
		// " goes before every entry except the first one in the builder.
		for (IRoom r : activty.getRoomsForbidden()) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(String.format(
					"<span style=\"background-color:#%s\">&nbsp; %s &nbsp;</span>",
					colorString, r.getName()));
		}
		colorString = Integer.toHexString(StaticColors.PREPLANING_DESIRED
				.getRGB());
		colorString = colorString.substring(2, colorString.length());
		for (IRoom r : activty.getRoomsDesired()) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(String.format(
					"<span style=\"background-color:#%s\">&nbsp; %s &nbsp;</span>",
					colorString, r.getName()));
		}

		// The bracket is added only when at least one room marker was written, so an activity
		// without room settings shows only its number.
		if (builder.length() > 0) {
			builder.insert(0, " [");
			builder.append("]");

		}

		// The "<html>" prefix makes Swing render the label as HTML, so the span styles take
		// effect. The message pattern receives the activity number.
		return new StringBuilder("<html>")
				.append(String.format(
						Messages.getString("ActivityNode.EventNumber"),
						activty.getNumber())).append(builder.toString())
				.toString();
	}
}
