/*
 * Menu action that imports a chosen file through an IImport plugin. actionPerformed shows a file
 * chooser on the calling thread and then hands the work to a new background thread. That thread
 * shows a modal busy dialog via the event queue and runs the plugin's import into either the
 * current project or a newly created one. It then shows any plugin output and closes the dialog
 * via invokeAndWait. isEnabled lets the plugin decide from the current project whether the item
 * can be used.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.gui.main.Themis;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class ImportMenueItem extends AbstractPluginMenueItem<IImport> {

	private static final long serialVersionUID = -4528616766737670288L;

	@Override
	public final void actionPerformed(final ActionEvent e) {
		final JFileChooser fileChooser = new JFileChooser();
		final int result = fileChooser.showOpenDialog(Themis.getInstance()
		        .getMainFrame());
		final File selectedFile = fileChooser.getSelectedFile();
		// Cancelling or closing the chooser returns something other than APPROVE_OPTION, so no
		// import is started.
		if (result == JFileChooser.APPROVE_OPTION && selectedFile != null) {
			// The import runs off the event dispatch thread so the modal dialog can be painted
			// while the plugin works.
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					final JDialog frame = new JDialog(Themis.getInstance()
					        .getMainFrame(), true);
					frame.setSize(300, 150);
					// With DO_NOTHING_ON_CLOSE and no decorations the user cannot dismiss the busy
					// dialog; only the dispose at the end removes it.
					frame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					frame.setLocationRelativeTo(frame.getOwner());
					final JLabel label = new JLabel("Importieren",
					        SwingConstants.CENTER);
					label.setBorder(BorderFactory
					        .createBevelBorder(BevelBorder.RAISED));
					frame.add(label);
					frame.setUndecorated(true);
					frame.setAlwaysOnTop(true);

					// Starts with zero permits, so acquire below blocks until the queued runnable
					// has run.
					final Semaphore semaphore = new Semaphore(0);
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							// Released before setVisible because setVisible(true) on a modal
							// dialog does not return until the dialog is hidden, which happens
							// only at the end of this worker.
							semaphore.release();
							frame.setVisible(true);
						}
					});
					try {
						semaphore.acquire();
					} catch (final InterruptedException e2) {
						e2.printStackTrace();
						throw new RuntimeException("Sollte nicht passieren");
					}

					try {
						// Waits two seconds after the show request has run before reading the
						// database and starting the import.
						Thread.sleep(2000);
					} catch (final InterruptedException e2) {
						e2.printStackTrace();
						throw new RuntimeException("Sollte nicht passieren");
					}
					final IDatabase database = Themis.getInstance()
					        .getDatabase();
					final IProject currentProject = Themis.getInstance()
					        .getApplicationModel().getCurrentProject();
					try {
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Plugin messages are collected in an in-memory UTF-8 buffer with
						// autoflush and shown as one message afterwards.
						final PrintStream ps = new PrintStream(baos, true,
						        "UTF-8");
						IProject toGenerate;
						// If the plugin accepts the current project the import goes there;
						// otherwise a new project, named by the plugin from the current project
						// and the file, becomes the target.
						if (getPlugin().canUseProject(currentProject)) {
							toGenerate = currentProject;
						} else {
							toGenerate = database.createProject(getPlugin()
							        .getNameForNewProject(currentProject,
							                selectedFile));
						}
						try {
							getPlugin().importFile(ps, database, toGenerate,
							        selectedFile);
						} catch (final Exception e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null,
							        "Ein unerwarteter Fehler ist aufgetreten.");
						}
						// Reference comparison: only a project created above differs, and it
						// becomes the current project.
						if (toGenerate != currentProject) {
							Themis.getInstance().getApplicationModel()
							        .setCurrentProject(toGenerate);
						}
						final String content = baos.toString("UTF-8");

						// Empty output means the plugin reported nothing, so no message box
						// appears.
						if (content.length() > 0) {
							JOptionPane.showMessageDialog(null, content);
						}
					} catch (final IOException e1) {
						e1.printStackTrace();
					} catch (final RuntimeException e1) {
						e1.printStackTrace();
					}
					try {
						// Hiding the dialog on the event thread lets the blocked setVisible(true)
						// return; invokeAndWait keeps this thread waiting until that is done.
						EventQueue.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								frame.setVisible(false);
								frame.dispose();
							}
						});
					} catch (final InterruptedException e) {
						e.printStackTrace();
						throw new RuntimeException("Sollte nicht passieren");
					} catch (final InvocationTargetException e) {
						e.printStackTrace();
						throw new RuntimeException("Sollte nicht passieren");
					}
				}
			});
			t.start();
		}
	}

	@Override
	public final boolean isEnabled() {
		// Evaluated on each call, so enablement follows the current project.
		final IProject currentProject = Themis.getInstance()
		        .getApplicationModel().getCurrentProject();
		return getPlugin().canBeUsed(currentProject);

	}
}
