/*
 * Swing combo box whose four constructors each build the matching JComboBox and then install a
 * renderer that stripes the drop-down rows. The striping renderer wraps whatever renderer the
 * combo box had at that moment. It lets that renderer build the cell component and changes only
 * the background of rows that are not selected.
 */
package de.welvelia.themis.gui.widget.component;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DefaultCombobox extends JComboBox {
	private static final long serialVersionUID = -5875927710905447515L;

	public DefaultCombobox() {
		super();
		setRenderer(new ListCellRenderer() {

			ListCellRenderer originalRenderer;

			{
				// Set in the instance initializer, which runs while the anonymous renderer is
				// being built and before setRenderer installs it, so getRenderer still returns the
				// previous renderer; reading it after installation would return this wrapper and
				// recurse without end.
				originalRenderer = DefaultCombobox.this.getRenderer();
			}

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				final Component com = originalRenderer
						.getListCellRendererComponent(list, value, index,
								isSelected, cellHasFocus);

				// Selected rows keep the wrapped renderer's highlight colors. Otherwise even
				// indices get white and odd ones light gray: index 0 is white, 1 gray, 2 white. An
				// index of -1 gives -1 % 2 == -1 in Java, so it takes the gray branch.
				if (!isSelected) {
					if ((index % 2) == 0) {
						com.setBackground(Color.WHITE);
					} else {
						com.setBackground(new Color(246, 246, 246));
					}
				}
				return com;
			}
		});
	}

	public DefaultCombobox(final ComboBoxModel aModel) {
		super(aModel);
		// Same striping renderer, wrapping the renderer present after super(aModel).
		setRenderer(new ListCellRenderer() {

			ListCellRenderer originalRenderer;

			{
				originalRenderer = DefaultCombobox.this.getRenderer();
			}

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				final Component com = originalRenderer
						.getListCellRendererComponent(list, value, index,
								isSelected, cellHasFocus);

				if (!isSelected) {
					if ((index % 2) == 0) {
						com.setBackground(Color.WHITE);
					} else {
						com.setBackground(new Color(246, 246, 246));
					}
				}
				return com;
			}
		});
	}

	public DefaultCombobox(final Object[] items) {
		super(items);
		// Same striping renderer, wrapping the renderer present after super(items).
		setRenderer(new ListCellRenderer() {

			ListCellRenderer originalRenderer;

			{
				originalRenderer = DefaultCombobox.this.getRenderer();
			}

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				final Component com = originalRenderer
						.getListCellRendererComponent(list, value, index,
								isSelected, cellHasFocus);

				if (!isSelected) {
					if ((index % 2) == 0) {
						com.setBackground(Color.WHITE);
					} else {
						com.setBackground(new Color(246, 246, 246));
					}
				}
				return com;
			}
		});
	}

	public DefaultCombobox(final Vector<?> items) {
		super(items);
		// Same striping renderer, wrapping the renderer present after super(items).
		setRenderer(new ListCellRenderer() {

			ListCellRenderer originalRenderer;

			{
				originalRenderer = DefaultCombobox.this.getRenderer();
			}

			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				final Component com = originalRenderer
						.getListCellRendererComponent(list, value, index,
								isSelected, cellHasFocus);

				if (!isSelected) {
					if ((index % 2) == 0) {
						com.setBackground(Color.WHITE);
					} else {
						com.setBackground(new Color(246, 246, 246));
					}
				}
				return com;
			}
		});
	}
}
