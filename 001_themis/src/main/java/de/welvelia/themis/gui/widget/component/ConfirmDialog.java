package de.welvelia.themis.gui.widget.component;

import de.welvelia.themis.gui.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>
 * Shows a dialog once. Choosen actions are remembered. Requires
 * {@link UIManager} set to defautl.
 * </p>
 * <p>
 * This class do not provide new {@link Component} than these provided at
 * {@link JOptionPane}, but provides a wrapper of that class that remembers
 * decisions by a uniqueIdentifier.
 * </p>
 * 
 * 
 */
public final class ConfirmDialog {

	/**
	 * Hash map for remembering decisions.
	 */
	private static final HashMap<String, Integer> MAP = new HashMap<String, Integer>();

	/**
	 * No instances needed.
	 */
	private ConfirmDialog() {
	}

	/**
	 * @return returns an immutable map of the internal map.
	 */
	public static Map<String, Integer> getMap() {
		// This is a read-only view of the live map, so later decisions still show through it.
		return Collections.unmodifiableMap(ConfirmDialog.MAP);
	}

	/**
	 * Displays a remembered confirm dialog with buttons
	 * <code>YES_NO_OPTION</code>. If choosen, the result wll be remember
	 * 
	 * @param uniqueIdentifier
	 *            the identifier under which the decision is remembered.
	 * @param parentComponent
	 *            determines the <code>Frame</code> in which the dialog is
	 *            displayed; if <code>null</code>, or if the
	 *            <code>parentComponent</code> has no <code>Frame</code>, a
	 *            default <code>Frame</code> is used
	 * @param message
	 *            the <code>Object</code> to display
	 * @return the user's input
	 */
	public static int showRememberdYesNoDialaog(
			final String uniqueIdentifier,
			final Component parentComponent, final String message) {
		return ConfirmDialog.showRememberedConfirmDialog(uniqueIdentifier,
				parentComponent, message, UIManager
						.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Displays a remembered confirm dialog with buttons
	 * <code>YES_NO_CANCEL_OPTION</code>. If choosen, the result wll be remember
	 * 
	 * @param uniqueIdentifier
	 *            the identifier under which the decision is remembered.
	 * @param parentComponent
	 *            determines the <code>Frame</code> in which the dialog is
	 *            displayed; if <code>null</code>, or if the
	 *            <code>parentComponent</code> has no <code>Frame</code>, a
	 *            default <code>Frame</code> is used
	 * @param message
	 *            the <code>Object</code> to display
	 * @return the user's input
	 */
	public static int showRememberedConfirmDialog(
			final String uniqueIdentifier,
			final Component parentComponent, final String message) {
		return ConfirmDialog.showRememberedConfirmDialog(uniqueIdentifier,
				parentComponent, message, UIManager
						.getString("OptionPane.titleText"),
				JOptionPane.YES_NO_CANCEL_OPTION);
	}

	/**
	 * Brings up a remembered dialog where the number of choices is determined
	 * by the <code>optionType</code> parameter.. If choosen, the result wll be
	 * remember
	 * 
	 * @param uniqueIdentifier
	 *            the identifier under which the decision is remembered.
	 * @param parentComponent
	 *            determines the <code>Frame</code> in which the dialog is
	 *            displayed; if <code>null</code>, or if the
	 *            <code>parentComponent</code> has no <code>Frame</code>, a
	 *            default <code>Frame</code> is used
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an int designating the options available on the dialog:
	 *            <code>YES_NO_OPTION</code>, or
	 *            <code>YES_NO_CANCEL_OPTION</code>
	 * @return an int designating the user's choice
	 */
	public static int showRememberedConfirmDialog(
			final String uniqueIdentifier,
			final Component parentComponent, final String message,
			final String title, final int optionType) {
		return ConfirmDialog.showRememberedConfirmDialog(uniqueIdentifier,
				parentComponent, message, title, optionType,
				JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Brings up a remembered dialog where the number of choices is determined
	 * by the <code>optionType</code> parameter, where the
	 * <code>messageType</code> parameter determines the icon to display. The
	 * <code>messageType</code> parameter is primarily used to supply a default
	 * icon, If choosen, the result will be remember.
	 * 
	 * @param uniqueIdentifier
	 *            the identifier under which the decision is remembered.
	 * @param parentComponent
	 *            determines the <code>Frame</code> in which the dialog is
	 *            displayed; if <code>null</code>, or if the
	 *            <code>parentComponent</code> has no <code>Frame</code>, a
	 *            default <code>Frame</code> is used
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an int designating the options available on the dialog:
	 *            <code>YES_NO_OPTION</code>, or
	 *            <code>YES_NO_CANCEL_OPTION</code>
	 * @param messageType
	 *            the type of message to be displayed:
	 *            <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
	 *            <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>,
	 *            or <code>PLAIN_MESSAGE</code>
	 * @return an int designating the user's choice
	 * @see JOptionPane
	 */
	public static int showRememberedConfirmDialog(
			final String uniqueIdentifier,
			final Component parentComponent, final String message,
			final String title, final int optionType, final int messageType) {
		return ConfirmDialog.showRememberedConfirmDialog(uniqueIdentifier,
				parentComponent, message, title, optionType, messageType,
				null);
	}

	/**
	 * Brings up a remembered dialog with a specified icon, where the number of
	 * choices is determined by the <code>optionType</code> parameter. The
	 * <code>messageType</code> parameter is primarily used to supply a default
	 * icon from the Look and Feel. If choosen, the result wll be remember
	 * 
	 * @param uniqueIdentifier
	 *            the identifier under which the decision is remembered.
	 * @param parentComponent
	 *            determines the <code>Frame</code> in which the dialog is
	 *            displayed; if <code>null</code>, or if the
	 *            <code>parentComponent</code> has no <code>Frame</code>, a
	 *            default <code>Frame</code> is used
	 * @param message
	 *            the <code>Object</code> to display
	 * @param title
	 *            the title string for the dialog
	 * @param optionType
	 *            an int designating the options available on the dialog:
	 *            <code>YES_NO_OPTION</code>, or
	 *            <code>YES_NO_CANCEL_OPTION</code>
	 * @param messageType
	 *            the type of message to be displayed:
	 *            <code>ERROR_MESSAGE</code>, <code>INFORMATION_MESSAGE</code>,
	 *            <code>WARNING_MESSAGE</code>, <code>QUESTION_MESSAGE</code>,
	 *            or <code>PLAIN_MESSAGE</code>
	 * @param icon
	 *            the icon to display in the dialog
	 * @return an int designating the user's choice
	 */
	public static int showRememberedConfirmDialog(
			final String uniqueIdentifier,
			final Component parentComponent, final String message,
			final String title, final int optionType,
			final int messageType, final Icon icon) {
		// A remembered answer is returned without showing any dialog; it lasts as long as the JVM,
		// since the map is static and never written anywhere.
		if (ConfirmDialog.MAP.containsKey(uniqueIdentifier)) {
			return ConfirmDialog.MAP.get(uniqueIdentifier);
		}
		final JPanel p = new JPanel();
		p.setLayout(new BorderLayout(10, 10));
		final JLabel laber = new JLabel();
		laber.setText(message);

		final JCheckBox check = new JCheckBox(Messages
				.getString("ConfirmDialog.RememberDecision"));
		// The mnemonic is the second character of the localized text, so that text must have at
		// least two characters or charAt throws.
		check.setMnemonic(check.getText().charAt(1));
		p.add(laber);
		p.add(check, BorderLayout.SOUTH);

		// The same decision map is shared by every option type, so an identifier reused with other
		// options replays the old answer.
		final int erg = JOptionPane.showConfirmDialog(parentComponent, p,
				title, optionType, messageType, icon);

		// Any result is stored when the box is ticked, including CLOSED_OPTION and CANCEL_OPTION,
		// and these then repeat on later calls.
		if (check.isSelected()) {
			ConfirmDialog.MAP.put(uniqueIdentifier, erg);
		}

		return erg;
	}

}
