package de.welvelia.themis.gui.interfaces;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws an overlay over a cell of a table.
 */
public interface ITableOverlayDrawer {

	void draw(Graphics2D g2, Rectangle r);
}
