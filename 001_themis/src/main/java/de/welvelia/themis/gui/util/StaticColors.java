/*
 * Holds the colours used by the GUI as constants so each view reads them from one place. The
 * private constructor keeps the class from being instantiated.
 */
package de.welvelia.themis.gui.util;

import java.awt.Color;

/**
 * Klasse, die das zentrale Halten von Farben vereinfacht
 * 
 */
public final class StaticColors {

	public static final Color AVAILABLETABLE_AVAILABLE = Color.GREEN;

	public static final Color AVAILABLETABLE_FORBIDDEN = Color.RED;

	public static final Color AVAILABLETABLE_UNDESIRED = Color.YELLOW;

	public static final Color AVAILABLETABLE_UNUSED = Color.LIGHT_GRAY;

	/**
	 * The overlay colours have alpha 150 of 255, so the cells beneath them stay partly visible.
	 */
	public static final Color POSTPROCESSING_OVERLAY_FEASABLE = new Color(0, 180, 0, 150);

	public static final Color POSTPROCESSING_OVERLAY_FEASABLE_OTHER_ROOM = new Color(255, 70, 0, 150);

	public static final Color POSTPROCESSING_OVERLAY_FORBIDDEN = new Color(180, 0, 0, 150);

	public static final Color PREPLANING_APPOINTMENT = Color.LIGHT_GRAY;

	public static final Color PREPLANING_DESIRED = Color.YELLOW;

	public static final Color PREPLANING_FORBIDDEN = Color.RED;

	public static final Color PREPLANING_LOCKED = Color.ORANGE;

	/**
	 * Custom light blue fill for appointment cells in the timetable.
	 */
	public static final Color TIMETABLE_APPOINTMENT = new Color(205, 241, 246);

	public static final Color TIMETABLE_EMPTYBACKGROUND = Color.WHITE;

	public static final Color TIMETABLE_NOTIMESLOT = Color.LIGHT_GRAY;

	private StaticColors() {

		// not needed
	}
}
