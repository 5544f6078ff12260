/*
 * Builds an extra top-level window holding a new grid area of the docking control kept by Themis,
 * so dockables can be placed outside the main frame.
 */
package de.welvelia.themis.gui.view.frame;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.CGridArea;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.Dimension;

import javax.swing.JFrame;

public class ExtendedFrame extends JFrame {

	private static final long serialVersionUID = -8535057908075241874L;

	private static int zahhl = 0;

	public ExtendedFrame() {
		CControl controler = Themis.getInstance().getcControl();
		// The static counter gives each frame's area a distinct id: the first frame gets
		// "Extendedn0", the next "Extendedn1".
		CGridArea area = controler.createGridArea("Extendedn" + zahhl++);
		this.add(area.getComponent());
		// Closing only hides the window, so the frame and its area remain in place.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setIconImage(IconLoader.createIconImage("icon.png"));
		setTitle(Messages.getString("MainFrame.Themis"));
		setMinimumSize(new Dimension(500, 300));
	}

}
