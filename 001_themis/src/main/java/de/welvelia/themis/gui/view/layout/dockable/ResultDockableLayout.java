/*
 * Holds the three filter selections (course type, room, teacher) of a timetable result view, plus
 * a flag telling whether a table was present, so the view layout can be saved and restored.
 * prepareWriteTimetableTable copies the selections out of a table, and writeStream or writeXML
 * persist them. readStream or readXML load them back, and getReadedTimetableTable pushes them into
 * a table's filter combo boxes. Both formats write the flag first and skip the three strings when
 * it is set.
 */
package de.welvelia.themis.gui.view.layout.dockable;

import bibliothek.gui.dock.common.MultipleCDockableLayout;
import bibliothek.util.xml.XAttribute;
import bibliothek.util.xml.XElement;

import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.ComboBoxModel;

public class ResultDockableLayout implements MultipleCDockableLayout {
	/** Der Filter für die Unterrichtsart */
	private String cscString;
	/** Der Filter für den Raum */
	private String roomString;
	/** Der Filter für den Lehrer */
	private String teacherString;

	/**
	 * Set when the layout was taken without a table; while true, the three strings are neither
	 * written nor read.
	 */
	boolean noTimetable;

	public ResultDockableLayout() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Two layouts are equal when each of the three filter strings is pairwise equal or both
		// null; the flag is not compared, matching hashCode.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ResultDockableLayout))
			return false;
		ResultDockableLayout other = (ResultDockableLayout) obj;
		if (cscString == null) {
			if (other.cscString != null)
				return false;
		} else if (!cscString.equals(other.cscString))
			return false;
		if (roomString == null) {
			if (other.roomString != null)
				return false;
		} else if (!roomString.equals(other.roomString))
			return false;
		if (teacherString == null) {
			if (other.teacherString != null)
				return false;
		} else if (!teacherString.equals(other.teacherString))
			return false;
		return true;
	}

	/**
	 * Selects the stored filter values in the filters of the given table.
	 * 
	 * @param table
	 *            the table, may be <code>null</code>
	 */
	public void getReadedTimetableTable(TimetableTable table) {
		// With no table there is nothing to select, so the stored values are ignored.
		if (table == null) {
			return;
		}
		ComboBoxModel cscFilterModel = table.getFilter().getCscFilterModel();
		ComboBoxModel roomFilterModel = table.getFilter().getRoomFilterModel();
		ComboBoxModel teacherFilterModel = table.getFilter()
				.getTeacherFilterModel();
		// Selects the first element whose toString equals the stored string; if the stored value
		// is null or matches nothing, the model's selection is left as it was.
		for (int i = 0; i < cscFilterModel.getSize(); i++) {
			if (cscFilterModel.getElementAt(i).toString().equals(this.cscString)) {
				cscFilterModel.setSelectedItem(cscFilterModel.getElementAt(i));
				break;
			}

		}
		for (int i = 0; i < roomFilterModel.getSize(); i++) {
			if (roomFilterModel.getElementAt(i).toString()
					.equals(this.roomString)) {
				roomFilterModel.setSelectedItem(roomFilterModel.getElementAt(i));
				break;
			}

		}
		for (int i = 0; i < teacherFilterModel.getSize(); i++) {
			if (teacherFilterModel.getElementAt(i).toString()
					.equals(this.teacherString)) {
				teacherFilterModel.setSelectedItem(teacherFilterModel
						.getElementAt(i));
				break;
			}

		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Standard 31-multiplier combination of the three strings, with null counting as 0; with
		// all three null the result is 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cscString == null) ? 0 : cscString.hashCode());
		result = prime * result
				+ ((roomString == null) ? 0 : roomString.hashCode());
		result = prime * result
				+ ((teacherString == null) ? 0 : teacherString.hashCode());
		return result;
	}

	/**
	 * Stores the currently selected filter values of the given table.
	 * 
	 * @param table
	 *            the table, may be <code>null</code>
	 */
	public void prepareWriteTimetableTable(TimetableTable table) {
		// A missing table is remembered through the flag instead of leaving the previous strings
		// in place for writing.
		if (table == null) {
			this.noTimetable = true;
			return;
		}
		this.noTimetable = false;
		this.cscString = table.getFilter().getCscFilterModel()
				.getSelectedItem().toString();
		this.roomString = table.getFilter().getRoomFilterModel()
				.getSelectedItem().toString();
		this.teacherString = table.getFilter().getTeacherFilterModel()
				.getSelectedItem().toString();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readStream(final DataInputStream in) {
		try {
			// The order must match writeStream: one boolean, then csc, room and teacher as UTF
			// strings.
			this.noTimetable = in.readBoolean();
			if (this.noTimetable) {
				return;
			}

			this.cscString = in.readUTF();
			this.roomString = in.readUTF();
			this.teacherString = in.readUTF();
		} catch (IOException e) {
			// The exception is printed and not rethrown, so fields read before the failure keep
			// their new values.
			e.printStackTrace();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readXML(XElement element) {
		// Only the exact string "true" sets the flag, which is what Boolean.toString(true) in
		// writeXML produces.
		this.noTimetable = "true".equals(element.getAttribute("noTimetable").getString());
		if (this.noTimetable) {
			return;
		}
		this.cscString = element.getAttribute("csc").getString();
		this.roomString = element.getAttribute("room").getString();
		this.teacherString = element.getAttribute("teacher").getString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeStream(DataOutputStream out) {
		try {

			// Writes only the flag when there is no table, so readStream stops after reading that
			// boolean.
			if (this.noTimetable) {
				out.writeBoolean(true);
				return;
			}
			out.writeBoolean(false);
			out.writeUTF(this.cscString);
			out.writeUTF(this.roomString);
			out.writeUTF(this.teacherString);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeXML(XElement element) {
		// The noTimetable attribute is always written so readXML can decide before looking for the
		// filter attributes.
		if (this.noTimetable) {
			XAttribute attribute = new XAttribute("noTimetable");
			attribute.setValue(Boolean.toString(true));
			element.addAttribute(attribute);
			return;
		}
		XAttribute attribute = new XAttribute("noTimetable");
		attribute.setValue(Boolean.toString(false));
		element.addAttribute(attribute);

		attribute = new XAttribute("csc");
		attribute.setValue(this.cscString);
		element.addAttribute(attribute);

		attribute = new XAttribute("room");
		attribute.setValue(this.roomString);
		element.addAttribute(attribute);

		attribute = new XAttribute("teacher");
		attribute.setValue(this.teacherString);
		element.addAttribute(attribute);

	}
}
