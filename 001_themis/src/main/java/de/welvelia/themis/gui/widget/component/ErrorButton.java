/*
 * Toolbar button for the docking framework that shows how many validity-constraint violations the
 * current feasibility result reports, drawn as a number over an error icon. The constructor waits
 * for the icon image to load, subscribes to the feasibility evaluation model and starts at zero.
 * Each change event reads the model's latest result and redraws through setError. setError also
 * sets the tooltip and enables the button only when the count is positive.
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

public class ErrorButton extends CButton implements ChangeListener {

	private final Image errorImage = IconLoader.createIconImage("error.png");//$NON-NLS-1$

	public ErrorButton(Component c) {
		super();

		// Blocks until the icon is fully loaded, so that getWidth(null) and getHeight(null) in
		// setError return real sizes instead of -1; if interrupted, the trace is printed and
		// construction goes on.
		MediaTracker mediaTracker = new MediaTracker(c);
		mediaTracker.addImage(errorImage, 1);
		try {
			mediaTracker.waitForAll();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Themis.getInstance().getFeasibilityEvaluationModel().addChangeListener(
				this);

		setError(0);
	}

	@Override
	protected void action() {

	}

	public void setError(int numberOfErrors) {

		Image image = new BufferedImage(errorImage.getWidth(null), errorImage
				.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		setTooltip(String.format(
				Messages.getString("ErrorButton.NumberOfViolations"), Integer.valueOf(numberOfErrors))); //$NON-NLS-1$

		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(errorImage, 0, 0, null);

		if (numberOfErrors > 0) {

			g.setFont(g.getFont().deriveFont(Font.BOLD, 11.0f));
			setEnabled(true);
			g.setColor(new Color(0f, 0f, 0f, 0.75f));
			String string = Integer.valueOf(numberOfErrors).toString();
			Rectangle2D stringBounds = g.getFontMetrics().getStringBounds(
					string, g);
			// Centers the text. x is the integer half width minus the string bounds' center: a
			// 16-pixel icon and a string centered at 3.5 gives 8 - 3.5 = 4.5.
			g.drawString(string,
					(float) (image.getWidth(null) / 2 - stringBounds
							.getCenterX()),
					(float) (image.getHeight(null) / 2 - stringBounds
							.getCenterY()));
		} else {
			setEnabled(false);
		}
		g.setColor(new Color(1f, 1f, 1f, 0.85f));
		setIcon(new ImageIcon(image));
	}

	public void stateChanged(ChangeEvent e) {

		IFeasibilityCheckingFunctionResult feasabilityResult = Themis
				.getInstance().getFeasibilityEvaluationModel()
				.getFeasabilityResult();

		// Having no result yet counts as zero violations, which disables the button.
		if (feasabilityResult == null) {
			setError(0);
		} else {
			setError(feasabilityResult.getNumberOfValidityConstraintViolations());
		}
	}
}
