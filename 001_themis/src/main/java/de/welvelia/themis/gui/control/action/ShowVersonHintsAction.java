/*
 * Shows an information dialog about the application and the third-party components it bundles.
 * Each time the action fires, actionPerformed builds a fresh component tree. An image row sits on
 * top, followed by a scrollable column of titled panels. Each panel is a two-column grid of
 * caption and value labels, ending in a link row that opens its address in the system browser on a
 * left click. The finished panel goes into a modal message dialog on the main frame, so the call
 * returns only after the user closes it.
 */
package de.welvelia.themis.gui.control.action;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.util.IconLoader;
import de.welvelia.themis.gui.util.ImagePanel;
import de.welvelia.themis.gui.widget.panel.StandardTitledBorder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The name, tooltip and icon come from the message bundle and icon loader through the superclass
 * constructor. The action holds no state of its own, so repeated invocations build independent
 * dialogs.
 */
public class ShowVersonHintsAction extends AbstractExtendedAction {

	private static final long serialVersionUID = 6989454568665340181L;

	public ShowVersonHintsAction() {
		super(Messages.getString("ShowVersonHintsAction.Title"),
				Messages.getString("ShowVersonHintsAction.Tooltip"), IconLoader
						.createIcon("info.png"));
	}

	public void actionPerformed(final ActionEvent e) {

		// The outer panel stacks the image row and the scroll pane vertically. The white
		// background here and on contentpanel gives the dialog body one uniform colour.
		final JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// contentpanel collects the titled panels in top-to-bottom order. It is the only part
		// placed inside the scroll pane, so the image row stays fixed while the list scrolls.
		final JPanel contentpanel = new JPanel();
		contentpanel.setBackground(Color.WHITE);
		contentpanel.setLayout(new BoxLayout(contentpanel, BoxLayout.Y_AXIS));

		// image
		JPanel imagePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ImagePanel image = new ImagePanel(IconLoader
				.createImage("fachbereich_text.png"));
		imagePanel.add(image);
		panel.add(imagePanel);

		// themis panel
		JPanel themisPanel = new JPanel();
		themisPanel.setBorder(new StandardTitledBorder(Messages
				.getString("ShowVersonHintsAction.BorderTitle")));
		// GridLayout(0, 2) fixes two columns and lets rows grow, so components fill left to right
		// in pairs. Every caption must be followed by its value, or all later cells shift by one.
		// This panel ends up with three rows.
		themisPanel.setLayout(new GridLayout(0, 2));
		themisPanel
				.add(new JLabel(Messages.getString("ShowVersonHintsAction.Version")));
		themisPanel.add(new JLabel("3.1.2"));
		themisPanel
				.add(new JLabel(Messages.getString("ShowVersonHintsAction.Distributor")));
		themisPanel.add(new JLabel(Messages.getString("ShowVersonHintsAction.Fachhochschule")));
		themisPanel
				.add(new JLabel(Messages.getString("ShowVersonHintsAction.WebsiteLable")));
		// The HTML only renders the text as a link, and Swing does not follow the href. The click
		// handler below carries its own URI string, and that string is what gets opened.
		JLabel link = new JLabel("<html><a href=\"http://http://www.project.example\">http://www.project.example</a></html>");
		// The hand cursor is the only visual cue that the label reacts to clicks.
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				// Only the primary button opens the browser. When Desktop is unsupported, the
				// click does nothing. Failures to launch or to parse the URI are printed to
				// standard error, and the user is not told.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(
									new URI("http://www.project.example"));
						} catch (final IOException e1) {
							e1.printStackTrace();
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		themisPanel.add(link);
		contentpanel.add(themisPanel);

		// docking panel
		JPanel dockingPanel = new JPanel();
		dockingPanel.setLayout(new GridLayout(0, 2));
		// This border title is a literal string, while the other panels take their titles from the
		// message bundle.
		dockingPanel.setBorder(new StandardTitledBorder("Docking Framework"));
		dockingPanel
				.add(new JLabel(Messages.getString("ShowVersonHintsAction.NameLable")));
		dockingPanel.add(new JLabel("Docking Frames"));
		dockingPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.LicenceLable")));
		dockingPanel.add(new JLabel("LGPL 2.1"));
		dockingPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.WebsiteLable")));
		// The link variable is reused for each panel. Each earlier JLabel already holds its own
		// listener, so reassigning the variable does not affect earlier links.
		link = new JLabel("<html><a href=\"http://dock.javaforge.com\">http://dock.javaforge.com</a></html>");
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(
									new URI("http://dock.javaforge.com"));
						} catch (final IOException e1) {
							e1.printStackTrace();
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		dockingPanel.add(link);
		contentpanel.add(dockingPanel);

		// iconset panel
		JPanel iconPanel = new JPanel(new GridLayout(0, 2));
		iconPanel.setBorder(new StandardTitledBorder(Messages
				.getString("ShowVersonHintsAction.IconSet")));
		iconPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.NameLable")));
		iconPanel.add(new JLabel("Silk"));
		iconPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.LicenceLable")));
		iconPanel.add(new JLabel("Creative Commons Attribution 2.5 Licence"));
		iconPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.WebsiteLable")));
		link = new JLabel("<html><a href=\"www.famfamfam.com/lab/icons/silk\">www.famfamfam.com/lab/icons/silk</a></html>");
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(
									new URI("www.famfamfam.com/lab/icons/silk"));
						} catch (final IOException e1) {
							e1.printStackTrace();
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		iconPanel.add(link);
		contentpanel.add(iconPanel);

		// hibernate panel
		JPanel hibernatePanel = new JPanel(new GridLayout(0, 2));
		hibernatePanel.setBorder(new StandardTitledBorder(Messages
				.getString("ShowVersonHintsAction.ORMapper")));
		hibernatePanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.NameLable")));
		hibernatePanel.add(new JLabel("Hibernate"));
		hibernatePanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.LicenceLable")));
		hibernatePanel.add(new JLabel("LGPL 2.1"));
		hibernatePanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.WebsiteLable")));
		link = new JLabel("<html><a href=\"www.hibernate.org\">www.hibernate.org</a></html>");
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(
									new URI("www.hibernate.org"));
						} catch (final IOException e1) {
							e1.printStackTrace();
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		hibernatePanel.add(link);
		contentpanel.add(hibernatePanel);
		
		//hsql panel
		JPanel hsqlPanel = new JPanel(new GridLayout(0,2));
		hsqlPanel.setBorder(new StandardTitledBorder(
				Messages.getString("ShowVersonHintsAction.DatabaseLable")));
		hsqlPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.NameLable")));
		hsqlPanel.add(new JLabel("Hyper SQL"));
		hsqlPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.LicenceLable")));
		hsqlPanel.add(new JLabel("LGPL v2.1"));
		hsqlPanel.add(new JLabel(Messages
				.getString("ShowVersonHintsAction.WebsiteLable")));
		link = new JLabel("<html><a href=\"http://hsqldb.org/\">http://hsqldb.org</a></html>");
		link.setCursor(new Cursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(
									new URI("http://hsqldb.org/"));
						} catch (final IOException e1) {
							e1.printStackTrace();
						} catch (final URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		hsqlPanel.add(link);
		contentpanel.add(hsqlPanel);

		// Only contentpanel scrolls. Both borders are emptied so the scroll pane adds no visible
		// frame around the white panels.
		JScrollPane jScrollPane = new JScrollPane(contentpanel);
		jScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		jScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// show the scrollbar once so its width is included in the preferred width
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The width is the scroll pane's current preferred width plus whatever width the scroll
		// bar reports at this moment. The height is fixed at 500 pixels, so taller content scrolls
		// instead of growing the dialog.
		jScrollPane.setPreferredSize(new Dimension(jScrollPane.getPreferredSize().width + jScrollPane.getVerticalScrollBar().getWidth(), 500));
		// Restoring the as-needed policy after the size is set means the bar appears only when the
		// content exceeds the 500-pixel height. The preferred size set above stays unchanged.
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panel.add(jScrollPane);

		// The explicit icon is shown in place of any message-type icon. The call blocks until the
		// dialog is closed.
		JOptionPane.showMessageDialog(Themis.getInstance().getMainFrame(),
				panel, Messages.getString("ShowVersonHintsAction.TitleFrame"),
				JOptionPane.PLAIN_MESSAGE, IconLoader
						.createIcon("icon_small.png"));

	}

}
