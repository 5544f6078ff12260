/*
 * Export action that writes the open project as XML into a file the user picks. It is enabled
 * exactly while a project exists, following application model changes. When triggered, it shows a
 * save dialog and streams the project through XStream into the chosen file. Any failure is
 * reported with a message dialog.
 */
package de.welvelia.themis.gui.control.action;

import com.thoughtworks.xstream.XStream;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * <p>
 * 
 * Write the project in a selectable file.
 * </p>
 * 
 */

public class SerilizeXMLAction extends AbstractExtendedAction implements
        IApplicationModelChangeListener {

    private static final long serialVersionUID = -7959769810975282485L;

    public SerilizeXMLAction() {
        super(Messages.getString("SerilizeXMLAction.Title"), //$NON-NLS-1$
                Messages.getString("SerilizeXMLAction.Tooltip"), //$NON-NLS-1$
                IconLoader.createIcon("project_export.png")); //$NON-NLS-1$
        // Set before the listener is registered, because no change event may arrive to correct the
        // default enabled state.
        setEnabled(Themis.getInstance().getApplicationModel()
                .getCurrentProject() != null);
        Themis.getInstance().getApplicationModel().addListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Repeats the enabled check so that a null project is never serialized.
        if (Themis.getInstance().getApplicationModel().getCurrentProject() == null) {
            return;
        }
        try {
            JFileChooser chooser = new JFileChooser();

            // The dialog is parented to the event source when it is a component, such as the
            // clicked button; otherwise it is centered on screen.
            int result = chooser
                    .showSaveDialog(e.getSource() instanceof Component ? (Component)e
                            .getSource()
                            : null);
            // Cancel, closing the dialog or a dialog error all return without touching any file.
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File selectedFile = chooser.getSelectedFile();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(selectedFile);

                XStream x = new XStream();
                x.toXML(Themis.getInstance().getApplicationModel()
                        .getCurrentProject(), out);
            }
            finally {
                // Closing in finally releases the file even if serialization throws. By then an
                // existing file at that path has already been truncated by opening the stream.
                if (out != null) {
                    out.close();
                }
            }
        }
        catch (Exception e1) {
            // Any exception from opening, writing or closing ends here, so the user sees one
            // generic message.
            JOptionPane.showMessageDialog(null, Messages
                    .getString("SerilizeXMLAction.ErrorOccured")); //$NON-NLS-1$
            e1.printStackTrace();
        }
    }

    public void applicationModelChanged(ApplicationModel applicationModel) {
        setEnabled(applicationModel.getCurrentProject() != null);
    }

}
