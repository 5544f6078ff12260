/*
 * Runs an export plugin from the menu. On click it asks for a target file, then starts a
 * background thread that shows a modal, undecorated progress dialog on the event thread. The
 * thread waits for the dialog request to start, pauses, reads the current project, timetable and
 * timetable table from the application model, and passes them to the plugin's export. Any
 * exception shows an error message, and the dialog is then hidden and disposed on the event
 * thread. Enablement asks the plugin's canBeUsed with the same three values.
 */
package de.welvelia.themis.gui.view.dialog.plugin;

import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.widget.table.timetable.TimetableTable;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class ExportMenueItem extends AbstractPluginMenueItem<IExport> {

    private static final long serialVersionUID = -63088318060255253L;

    @Override
    public final void actionPerformed(ActionEvent e) {
        final JFileChooser jfc = new JFileChooser();
        // Blocks on the event thread until the user picks a file or cancels.
        int rueckgabeWert = jfc.showSaveDialog(Themis.getInstance()
                .getMainFrame());

        final File datei = jfc.getSelectedFile();

        if ((rueckgabeWert == JFileChooser.APPROVE_OPTION) && (datei != null)) {
            // The export runs on a separate thread, so the event thread stays free to show and
            // paint the progress dialog.
            final Thread exporterThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    final JDialog exportJDialog = new JDialog(Themis.getInstance().getMainFrame(), true);
                    exportJDialog.setSize(300, 150);
                    // The user cannot close the dialog; only the invokeAndWait at the end hides
                    // it.
                    exportJDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                    exportJDialog.setLocationRelativeTo(exportJDialog.getOwner());
                    JLabel label = new JLabel(Messages.getString("AbstractExporter.Exporting"), SwingConstants.CENTER);
                    label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
                    exportJDialog.add(label);
                    exportJDialog.setUndecorated(true);
                    exportJDialog.setAlwaysOnTop(true);

                    // The semaphore is released before setVisible because a modal dialog's
                    // setVisible(true) does not return until the dialog is hidden; releasing
                    // afterwards would block this thread until the end.
                    final Semaphore sem = new Semaphore(0);
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public final void run() {
                            sem.release();
                            exportJDialog.setVisible(true);
                        }
                    });
                    try {
                        // Waits until the event thread has started showing the dialog.
                        sem.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Sollte nicht passieren"); //$NON-NLS-1$
                    }

                    try {
                        // The semaphore only proves that the show request has started, not that
                        // the dialog is painted; the thread pauses 2000 ms before exporting.
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        throw new RuntimeException("Sollte nicht passieren"); //$NON-NLS-1$
                    }
                    // These values are read at export time, after the pause, not when the file was
                    // chosen.
                    final ApplicationModel model = Themis.getInstance().getApplicationModel();
                    final TimetableTable table = model.getActiveTimetable();
                    final ITimetable timetable = model.getCurrentTimetable();
                    final IProject project = model.getCurrentProject();

                    try {
                        getPlugin().export(project, timetable, table, datei);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Ein Fehler ist aufgetreten."); //$NON-NLS-1$
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(null, "Ein Fehler ist aufgetreten."); //$NON-NLS-1$
                    }
                    try {
                        // Hiding the dialog on the event thread also ends its blocked modal
                        // setVisible call; the worker finishes only after this is done.
                        EventQueue.invokeAndWait(new Runnable() {
                            @Override
                            public final void run() {
                                exportJDialog.setVisible(false);
                                exportJDialog.dispose();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Sollte nicht passieren"); //$NON-NLS-1$
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Sollte nicht passieren"); //$NON-NLS-1$
                    }
                }
            });
            exporterThread.start();
        }
    }

    @Override
    public final boolean isEnabled() {
        // The enabled state is computed on each query rather than stored; since the parent menu
        // re-adds its actions every time it opens, it reflects the model at that moment.
        final ApplicationModel model = Themis.getInstance().getApplicationModel();
        final TimetableTable table = model.getActiveTimetable();
        final ITimetable timetable = model.getCurrentTimetable();
        final IProject project = model.getCurrentProject();
        return getPlugin().canBeUsed(project, timetable, table);
    }
}
