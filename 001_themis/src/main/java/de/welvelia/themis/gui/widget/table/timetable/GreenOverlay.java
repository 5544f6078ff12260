/*
 * Tints a timetable cell with the feasible-postprocessing colour, writes the penalty rounded to
 * two decimals as outlined white text centred in it, and can stamp an icon in its bottom-right
 * corner. Both icons are shared statics that each constructor waits to load through a
 * MediaTracker, so draw reads their true size. If both flags are set, only the room-change icon
 * appears.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.gui.interfaces.ITableOverlayDrawer;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.StaticColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class GreenOverlay implements ITableOverlayDrawer {

    private static final Image NO_ROOM = IconLoader
            .createIconImage("room_not_exists.png"); //$NON-NLS-1$
    private static final Image ROOM_CHANGED = IconLoader
            .createIconImage("room_change.png"); //$NON-NLS-1$

    private final double penelety;
    private final boolean shuldDrawRoomChange;
    private final boolean shuldDrawRoomNotExists;

    public GreenOverlay(double totalPenalty) {
        this(totalPenalty, false, false);
    }

    public GreenOverlay(double penelety, boolean shuldDrawRoomChange) {
        this(penelety, shuldDrawRoomChange, false);
    }

    public GreenOverlay(double penelety, boolean shuldDrawRoomChange,
            boolean shuldDrawRoomNotExists) {
        this.penelety = penelety;
        this.shuldDrawRoomChange = shuldDrawRoomChange;
        this.shuldDrawRoomNotExists = shuldDrawRoomNotExists;
        try {
            // MediaTracker needs some component as its observer; a throwaway JPanel serves.
            MediaTracker m = new MediaTracker(new JPanel());
            m.addImage(NO_ROOM, 0);
            m.addImage(ROOM_CHANGED, 1);
            m.waitForAll();
        } catch (InterruptedException e) { // ignore
        }
    }

    @Override
    public void draw(Graphics2D g2, Rectangle r) {
        g2.setColor(StaticColors.POSTPROCESSING_OVERLAY_FEASABLE);
        g2.fillRect(r.x, r.y, r.width, r.height);
        
        String peneletyString = String.format("%.2f", penelety); //$NON-NLS-1$

        g2.setFont(g2.getFont().deriveFont(Font.BOLD).deriveFont(31f));
        float fontSize = g2.getFont().getSize();

        // From bold 31 point the size drops one point at a time until the text fits with 5 pixels
        // to spare, first in width, then in height; a 40-pixel-wide cell stops at the first size
        // whose text is at most 35 pixels wide.
        while (g2.getFontMetrics().stringWidth(peneletyString) > r.width - 5) {
            g2.setFont(g2.getFont().deriveFont(--fontSize));
        }
        while (g2.getFontMetrics().getStringBounds(peneletyString, g2)
                .getHeight() > r.height - 5) {
            g2.setFont(g2.getFont().deriveFont(--fontSize));
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        TextLayout text = new TextLayout(peneletyString, g2.getFont(), g2
                .getFontMetrics().getFontRenderContext());
        Shape shape = text.getOutline(new AffineTransform());
        Rectangle2D stringBounds = shape.getBounds2D();

        AffineTransform affineTransform = new AffineTransform();
        // Cell centre minus outline centre centres the glyphs themselves, not the baseline: with
        // r.x 100, width 60 and a bounds centre x of 20, the shift is 110.
        affineTransform.setToTranslation(r.x + r.width / 2
                - stringBounds.getCenterX(), r.y + r.height / 2
                - stringBounds.getCenterY());
        shape = text.getOutline(affineTransform);
        // Stroking before the 90% white fill leaves the outer half of the 5-pixel black stroke as
        // a dark halo.
        g2.setStroke(new BasicStroke(5f));
        g2.setColor(new Color(0, 0, 0, 0.5f));
        g2.draw(shape);
        g2.setColor(new Color(1f, 1f, 1f, 0.9f));
        g2.fill(shape);
        
        if (shuldDrawRoomChange) {
            // The 5-pixel margin keeps the icon just inside the cell's bottom-right corner.
            g2.drawImage(ROOM_CHANGED, r.x + r.width - ROOM_CHANGED.getWidth(null)- 5, r.y
                    + r.height - ROOM_CHANGED.getHeight(null) - 5, null);
        } else if (shuldDrawRoomNotExists) {
            g2.drawImage(NO_ROOM, r.x + r.width - NO_ROOM.getWidth(null)- 5, r.y + r.height
                    - NO_ROOM.getHeight(null) - 5, null);
        }
    }
}
