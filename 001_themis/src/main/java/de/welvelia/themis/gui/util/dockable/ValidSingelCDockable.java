package de.welvelia.themis.gui.util.dockable;

import bibliothek.gui.dock.common.DefaultSingleCDockable;
import bibliothek.gui.dock.common.action.CAction;

import de.welvelia.themis.algorithm.interfaces.struct.result.IFeasibilityCheckingFunctionResult;
import de.welvelia.themis.gui.interfaces.IApplicationModelChangeListener;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.model.ApplicationModel;
import de.welvelia.themis.gui.util.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Diese Klasse erbt von DefaultSingleCDockable. Sie besitzt ein Symbol, das anzeigt ob im Hauptfenster der
 * Stundenplan gültig ist.
 * Wenn die Anzahl der Probleme größer Null ist, wird das Fehlersymbol farbig angezeigt und die Anzahl
 * im Titel genannt. Ansonsten wird das Symbol grau angezeigt.
 */
public class ValidSingelCDockable extends DefaultSingleCDockable implements ChangeListener,
        IApplicationModelChangeListener {

    /**
     * Das Fehlersymbol.
     */
    private final Image errorImage;

    /**
     * Der Titel des Dockables.
     */
    private final String title;

    /**
     * Erzeugt einen neuen Dockable mit dem Innenleben component mit dem gegebenen Titel title und der id id.
     * Ruft den Superkonstruktor auf und setzt die übergebenen Parameter.
     *
     * @param id        Die ID des Dockables
     * @param title     Der Titel des Dockables
     * @param component Die Komponente, die den Inhalt des Panels darstellt
     */
    public ValidSingelCDockable(String id, String title, Component component) {
        // The empty action array gives the dockable no extra title-bar actions.
        super(id, title, component, new CAction[0]);
        this.title = title;
        errorImage = IconLoader.createIconImage("error.png");
        // The icon must be fully loaded before setError reads its width and height; an unloaded
        // image reports -1.
        MediaTracker mediaTracker = new MediaTracker(component);
        mediaTracker.addImage(errorImage, 2);
        try {
            // If the wait is interrupted, construction continues with a possibly unloaded image.
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Themis.getInstance().getApplicationModel().addListener(this);
        Themis.getInstance().getFeasibilityEvaluationModel().addChangeListener(this);
        // Starts grey with the plain title until the first feasibility result.
        setError(0);
    }

    /**
     * Setzt das Fehlersymbol zurück, wenn kein Projekt geöffnet ist.
     *
     * @param applicationModel Das ApplicationModel.
     */
    @Override
    public void applicationModelChanged(ApplicationModel applicationModel) {
        // Only a closed project resets the icon; new results arrive through stateChanged.
        if (applicationModel.getCurrentProject() == null) {
            setError(0);
        }
    }

    /**
     * Zeichnet das Error-Icon im Rahmen, das der Anzahl der übergebenen Errors entspricht.
     *
     * @param numberOfErrors Die Anzahl der Fehler, die angezeigt werden sollen.
     */
    public void setError(int numberOfErrors) {
        Image image;
        // Zero or negative counts both give the grey state.
        if (numberOfErrors <= 0) {
            ColorSpace gsColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            // A gray colour space with alpha renders the icon grey while keeping its transparency.
            ComponentColorModel ccm = new ComponentColorModel(gsColorSpace, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
            WritableRaster raster = ccm.createCompatibleWritableRaster(errorImage.getWidth(null), errorImage.getHeight(null));
            image = new BufferedImage(ccm, raster, ccm.isAlphaPremultiplied(), null);
        } else {
            image = new BufferedImage(errorImage.getWidth(null), errorImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(errorImage, 0, 0, null);

        if (numberOfErrors > 0) {
            // Font and colour are prepared but no text is drawn; the count goes into the title
            // only.
            g.setFont(g.getFont().deriveFont(Font.BOLD, 11f));
            g.setColor(new Color(0f, 0f, 0f, .75f));
            // Example: 2 errors and title "Valid" give "( 2 ) Valid".
            setTitleText("( " + numberOfErrors + " ) " + title);
        } else {
            setTitleText(title);
        }

        setTitleIcon(new ImageIcon(image));
    }

    /**
     * Wird aufgerufen, wenn sich der Zustand ändert.
     *
     * @param e Das ChangeEvent.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        IFeasibilityCheckingFunctionResult feasabilityResult =
                Themis.getInstance().getFeasibilityEvaluationModel().getFeasabilityResult();

        // With no result yet, the count is treated as zero.
        if (feasabilityResult == null) {
            setError(0);
        } else {
            // Uses validity violations, unlike the completeness count in CompleteSingelCDockable.
            setError(feasabilityResult.getNumberOfValidityConstraintViolations());
        }
    }

}
