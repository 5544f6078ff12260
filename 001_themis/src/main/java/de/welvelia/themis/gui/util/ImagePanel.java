package de.welvelia.themis.gui.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JPanel;

/**
 * A panel showing an image at its own size.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 2717209167493934564L;

	private final Image image;

	public ImagePanel(Image image) {
		this.image = image;
		// Not opaque, so the parent's background shows through transparent parts of the image.
		setOpaque(false);
		// The image must be loaded before its size is known.
		MediaTracker mediaTracker = new MediaTracker(this);
		mediaTracker.addImage(image, 0);
		try {
			// Blocks the calling thread until loading ends. If it is interrupted or loading fails,
			// the width and height can be -1.
			mediaTracker.waitForAll();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		// Equal minimum, preferred and maximum sizes keep layouts from stretching the panel.
		setMaximumSize(size);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, this);
	}
}
