/*
 * Loads icons and images from the classpath through the system class loader, using one folder for
 * icons and one for images. A missing icon falls back to a bundled placeholder icon, and a missing
 * image to a red cross drawn in memory. The two URL getters return null instead, so callers can
 * test whether a resource exists.
 */
package de.welvelia.themis.gui.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class IconLoader {
    /**
     * Resource names have no leading slash and are resolved from the classpath root; the file name
     * is appended directly.
     */
    private static final String ICON_PATH = "de/welvelia/themis/gui/icons/";
    private static final String IMAGE_PATH = "de/welvelia/themis/gui/images/";

    private IconLoader() {

    }

    public static ImageIcon createIcon(final String iconFileName) {
        final URL url = ClassLoader.getSystemResource(ICON_PATH + iconFileName);
        // For a missing icon, no_icon.png from the same folder is used instead.
        if (url == null) {
            return new ImageIcon(ClassLoader
                    .getSystemResource(ICON_PATH + "no_icon.png"));
        }
        return new ImageIcon(url);
    }

    public static Image createIconImage(final String iconFileName) {
        final URL url = ClassLoader.getSystemResource(ICON_PATH + iconFileName);
        if (url == null) {
            return createNonExistingImage();
        }
        else {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Toolkit.getImage may load the pixels later; only a null result leads to the drawn
            // placeholder.
            final Image createImage = toolkit.getImage(url);
            if (createImage == null) {
                return createNonExistingImage();
            }

            return createImage;
        }
    }

    public static Image createImage(final String iconFileName) {
        // Looks in the image folder instead of the icon folder, and returns the Toolkit result as
        // is.
        final URL url = ClassLoader.getSystemResource(IMAGE_PATH
                + iconFileName);
        if (url == null) {
            return createNonExistingImage();
        }
        else {
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            return toolkit.getImage(url);
        }
    }

    public static URL getIconPath(final String iconFileName) {
        // Returns null when the resource is absent, with no fallback.
        return ClassLoader.getSystemResource(ICON_PATH + iconFileName);
    }

    public static URL getImagePath(final String imageFileName) {
        return ClassLoader.getSystemResource(IMAGE_PATH + imageFileName);
    }

    /**
     * Builds a transparent 16x16 ARGB image and draws both diagonals in red, from (0,0) to (15,15)
     * and from (15,0) to (0,15), forming an X.
     */
    private static Image createNonExistingImage() {
        final int width = 16;
        final int height = 16;
        final BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        final Graphics g = image.getGraphics();
        g.setColor(Color.RED);
        g.drawLine(0, 0, width - 1, height - 1);
        g.drawLine(width - 1, 0, 0, height - 1);
        return image;
    }
}
