/*
 * Tints a timetable cell with the forbidden-postprocessing colour and writes the count of validity
 * violations as outlined white text centred in it. Sizing, centring and the stroke-then-fill halo
 * follow the same steps as the green overlay, without any icons; the font, colour, stroke and
 * antialiasing set here remain on g2 after draw returns.
 */
package de.welvelia.themis.gui.widget.table.timetable;

import de.welvelia.themis.gui.interfaces.ITableOverlayDrawer;
import de.welvelia.themis.gui.util.StaticColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class RedOverlay implements ITableOverlayDrawer {
    private final int violations;

    public RedOverlay(int numberOfValidityConstraintViolations) {
        violations = numberOfValidityConstraintViolations;
    }

    @Override
    public void draw(Graphics2D g2, Rectangle r) {
        g2.setColor(StaticColors.POSTPROCESSING_OVERLAY_FORBIDDEN);
        g2.fillRect(r.x, r.y, r.width, r.height);
        
        // The count is written as a plain integer, so 3 violations show as "3" with no decimals.
        String peneletyString = String.format("%d", violations); //$NON-NLS-1$
        g2.setFont(g2.getFont().deriveFont(Font.BOLD).deriveFont(31f));
        float fontSize = g2.getFont().getSize();

        // Shrinks one point per pass from 31 until the text is within 5 pixels of the cell width,
        // then of its height.
        while (g2.getFontMetrics().stringWidth(peneletyString) > r.width - 5) {
            g2.setFont(g2.getFont().deriveFont(--fontSize));
        }
        while (g2.getFontMetrics().getStringBounds(peneletyString, g2)
                .getHeight() > r.height - 5) {
            g2.setFont(g2.getFont().deriveFont(--fontSize));
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        TextLayout text = new TextLayout(peneletyString, g2.getFont(), g2
                .getFontMetrics().getFontRenderContext());
        Shape shape = text.getOutline(new AffineTransform());
        Rectangle2D stringBounds = shape.getBounds2D();

        AffineTransform affineTransform = new AffineTransform();
        affineTransform.setToTranslation(r.x + r.width / 2
                - stringBounds.getCenterX(), r.y + r.height / 2
                - stringBounds.getCenterY());
        // The outline is rebuilt with the translation so that its bounds centre lands on the cell
        // centre.
        shape = text.getOutline(affineTransform);
        g2.setStroke(new BasicStroke(5f));
        g2.setColor(new Color(0, 0, 0, 0.5f));
        g2.draw(shape);
        g2.setColor(new Color(1f, 1f, 1f, 0.9f));
        g2.fill(shape);
    }
}
