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
 * Dieses Dockable besitzt ein Symbol, das anzeigt, ob der Stundenplan im Hauptfenster
 * Vollständigkeitsbedingungen verletzt.
 * Wenn die Anzahl der Probleme größer Null ist, wird das Warnsymbol farbig angezeigt
 * und die Anzahl im Titel genannt. Wenn die Anzahl der Probleme 0 ist, wird das Symbol grau.
 */
public class CompleteSingelCDockable extends DefaultSingleCDockable implements ChangeListener,
        IApplicationModelChangeListener {

    /**
     * Der Titel
     */
    private final String title;
    /**
     * Das Warnsymbol, das farbig oder grau angezeigt wird.
     */
    private final Image warningImage;

    /**
     * Erzeugt einen neuen Dockable mit dem Innenleben component mit dem gegebenen Titel title und der id id.
     * @param id        Die ID des neuen Dockables.
     * @param title     Der Titel des neuen Dockables.
     * @param component Die Komponente, die den Inhalt des Panels darstellt.
     */
    public CompleteSingelCDockable(String id, String title, Component component) {
        // The empty action array gives the dockable no extra title-bar actions.
        super(id, title, component, new CAction[0]);
        this.title = title;
        warningImage = IconLoader.createIconImage("warning.png");
        // The icon must be fully loaded before setWarning reads its width and height; an image
        // still loading reports -1, which would make the buffer creation fail.
        MediaTracker mediaTracker = new MediaTracker(component);
        mediaTracker.addImage(warningImage, 2);
        try {
            // If the wait is interrupted, construction continues with a possibly unloaded image.
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Registering with both models lets the icon follow project changes and new feasibility
        // results.
        Themis.getInstance().getApplicationModel().addListener(this);
        Themis.getInstance().getFeasibilityEvaluationModel().addChangeListener(this);
        // The same listener is registered twice here, so stateChanged may run twice per
        // feasibility change.
        Themis.getInstance().getFeasibilityEvaluationModel().addChangeListener(this);
        // Starts in the grey, no-problem state so the title carries no count before any result
        // exists.
        setWarning(0);
    }

    /**
     * Setzt das Warning-Icon zurück, wenn kein Projekt geöffnet ist.
     * @param applicationModel Das ApplicationModel.
     */
    @Override
    public void applicationModelChanged(ApplicationModel applicationModel) {
        // Only a closed project resets the icon; opening a project leaves it unchanged until a
        // feasibility result arrives.
        if (applicationModel.getCurrentProject() == null) {
            setWarning(0);
        }
    }

    /**
     * Zeichnet das Warning-Icon im rahmen, das der Anzahl der übergebenen Errors entspricht.
     * @param numberOfErrors Die Anzahl der Fehler, die angezeigt werden soll.
     */
    public void setWarning(int numberOfErrors) {
        Image image;

        // Zero or a negative count both give the grey state.
        if (numberOfErrors <= 0) {
            ColorSpace gsColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            // A gray colour space with alpha turns the coloured warning icon grey when drawn, yet
            // keeps its transparent background.
            ComponentColorModel ccm = new ComponentColorModel(gsColorSpace, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
            WritableRaster raster = ccm.createCompatibleWritableRaster(warningImage.getWidth(null), warningImage.getHeight(null));
            image = new BufferedImage(ccm, raster, ccm.isAlphaPremultiplied(), null);
        } else {
            image = new BufferedImage(warningImage.getWidth(null), warningImage.getHeight(null),
                    BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D g = (Graphics2D) image.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Drawing into the gray buffer converts the colours; drawing into the ARGB buffer keeps
        // them.
        g.drawImage(warningImage, 0, 0, null);
        if (numberOfErrors > 0) {
            // Font and colour are set but nothing is drawn with them; the count appears only in
            // the title text.
            g.setFont(g.getFont().deriveFont(Font.BOLD, 11f));
            g.setColor(new Color(0f, 0f, 0f, .75f));
            // Example: 3 problems and title "Check" give "( 3 ) Check".
            setTitleText("( " + numberOfErrors + " ) " + title);
        } else {
            setTitleText(title);
        }
        setTitleIcon(new ImageIcon(image));
    }

    /**
     * Setzt die Anzahl der Fehler, die dargestellt werden soll, je nach dem, wie viele Fehler gefunden wurden.
     * @param e Das ChangeEvent.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // A null result means nothing has been evaluated yet and is shown as zero problems.
        IFeasibilityCheckingFunctionResult feasabilityResult =
                Themis.getInstance().getFeasibilityEvaluationModel().getFeasabilityResult();

        if (feasabilityResult == null) {
            setWarning(0);
        } else {
            // This dockable counts only completeness violations; ValidSingelCDockable counts
            // validity violations from the same result.
            setWarning(feasabilityResult.getNumberOfCompletenessConstraintViolations());
        }
    }
}
