/*
 * A toolbar button whose icon is a warning image overlaid with the number of completeness
 * constraint violations from the shared feasibility evaluation model. It listens to that model and
 * redraws the icon and tooltip on each change. It stays disabled while the count is zero or no
 * result exists.
 */
package de.welvelia.themis.gui.widget.component;

import bibliothek.gui.dock.common.action.CButton;

import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WarningButton extends CButton implements ChangeListener {

    private final Image warningImage;

    public WarningButton(final Component c) {
        warningImage = IconLoader.createIconImage("warning.png");

        // Waits until the image is fully loaded, since getWidth and getHeight return -1 for an
        // image whose size is not yet known, and setWarning needs both.
        MediaTracker mediaTracker = new MediaTracker(c);
        mediaTracker.addImage(warningImage, 2);

        try {
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Themis.getInstance().getFeasibilityEvaluationModel()
                .addChangeListener(this);

        setWarning(0);
    }

    public void setWarning(final int numberOfErrors) {

        // Draws on a fresh copy on each call, so the base image never keeps an earlier number.
        Image image = new BufferedImage(warningImage.getWidth(null),
                warningImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) image.getGraphics();

        setTooltip(String.format(
                Messages.getString("WarningButton.Completnessviolations"),
                numberOfErrors));

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(warningImage, 0, 0, null);
        if (numberOfErrors > 0) {
            setEnabled(true);
            g.setFont(g.getFont().deriveFont(Font.BOLD, 11f));
            g.setColor(new Color(0f, 0f, 0f, 0.75f));
            final String text = Integer.valueOf(numberOfErrors).toString();
            final Rectangle2D stringBounds = g.getFontMetrics()
                    .getStringBounds(text, g);
            // Centres the text. For a 32-pixel image with bounds centred at 7 horizontally, x is
            // 16 - 7 = 9. The bounds' y is measured from the baseline and is negative, so
            // subtracting a centreY of -4 puts the baseline at 16 + 4 = 20.
            g.drawString(text, (float) (image.getWidth(null) / 2 - stringBounds
                    .getCenterX()), (float) (image.getHeight(null) / 2 - stringBounds
                    .getCenterY()));
        } else {
            setEnabled(false);
        }

        setIcon(new ImageIcon(image));

    }

    @Override
    protected void action() {

    }

    @Override
    public void stateChanged(ChangeEvent e) {
        final IFeasibilityCheckingFunctionResult feasabilityResult = Themis
                .getInstance().getFeasibilityEvaluationModel()
                .getFeasabilityResult();

        // No result yet counts as zero violations.
        if (feasabilityResult == null) {
            setWarning(0);
        } else {

            setWarning(feasabilityResult
                    .getNumberOfCompletenessConstraintViolations());
        }
    }

}
