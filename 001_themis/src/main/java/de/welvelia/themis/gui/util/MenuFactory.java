/*
 * Assembles the main window's menu bar from ActionFactory actions, the import and export menus,
 * and docking-library menu pieces. createMainMenuBar adds the project, masterdata, timetable,
 * view, extra and help menus in that order. Each builder assigns mnemonics to its own items, and
 * the top-level menus get theirs last. The extra and view builders read the Themis singleton's
 * debug flag and CControl, so that instance must be set up before the bar is built.
 */
package de.welvelia.themis.gui.util;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.menu.CLayoutChoiceMenuPiece;
import bibliothek.gui.dock.common.menu.SingleCDockableListMenuPiece;
import bibliothek.gui.dock.facile.menu.RootMenuPiece;
import bibliothek.gui.dock.facile.menu.SubmenuPiece;
import bibliothek.gui.dock.support.menu.MenuPiece;

import de.welvelia.themis.gui.Messages;
import de.welvelia.themis.gui.control.action.SerilizeXMLAction;
import de.welvelia.themis.gui.main.Themis;
import de.welvelia.themis.gui.view.dialog.plugin.ExportMenue;
import de.welvelia.themis.gui.view.dialog.plugin.ImportMenue;

import java.awt.Component;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * erstellt das Hauptmenü
 */
public final class MenuFactory {

    private MenuFactory() {
    }

    /**
     * erstellt die Hauptmenueleiste
     *
     * @return Menueleiste
     */
    public static JMenuBar createMainMenuBar() {
        JMenu menu;
        final JMenuBar mainMenu = new JMenuBar();

        // The order of these add calls is the left-to-right order in the bar. It is also the order
        // in which setMnemonics hands out letters, so earlier menus win contested letters.
        menu = MenuFactory.createProjectMenu();
        mainMenu.add(menu);

        menu = MenuFactory.createMasterdataMenu();
        mainMenu.add(menu);

        menu = MenuFactory.createTimetableMenu();
        mainMenu.add(menu);

        menu = MenuFactory.createViewMenu();
        mainMenu.add(menu);

        menu = MenuFactory.createExtraMenu();
        mainMenu.add(menu);

        menu = MenuFactory.createHelpMenu();
        mainMenu.add(menu);

        // Runs after all menus are added. Each JMenu is an AbstractButton, so each top-level menu
        // gets its own letter.
        setMnemonics(mainMenu);
        return mainMenu;
    }

    private static JMenu createExtraMenu() {
        final JMenu extraMenu = new JMenu(Messages
                .getString("MenuFactory.Extras"));

        extraMenu.add(ActionFactory.createOptionsDialogOpenAction());

        // Added as components. setMnemonics only considers AbstractButton children, so these get a
        // mnemonic only if they are buttons themselves.
        final ExportMenue exportMenue = new ExportMenue();
        extraMenu.add(exportMenue);

        final ImportMenue importMenue = new ImportMenue();
        extraMenu.add(importMenue);

        // The query browser entry appears only in debug mode, decided once when the menu is built.
        if (Themis.getInstance().isDebug()) {
            extraMenu.add(ActionFactory.createOpenQueryBrowserAction());
        }
        setMnemonics(extraMenu);
        return extraMenu;
    }

    /**
     * erstellt das Hilfe-Menü
     *
     * @return Hilfemenü
     */
    private static JMenu createHelpMenu() {
        final JMenu helpMenu = new JMenu(Messages.getString("MenuFactory.About"));

        helpMenu.add(ActionFactory.createShowVersionHintsAction());

        setMnemonics(helpMenu);
        return helpMenu;
    }

    /**
     * erstellt das Stammdaten-Menü
     *
     * @return Stammdatenmenü
     */
    private static JMenu createMasterdataMenu() {
        final JMenu masterdataMenu = new JMenu(Messages
                .getString("MenuFactory.ModelData")); //$NON-NLS-1$

        // The JMenuItem takes its text and icon from the wrapped action.
        final JMenuItem manageItem = new JMenuItem(ActionFactory
                .createOpenManageMasterdataDialogAction());
        masterdataMenu.add(manageItem);

        setMnemonics(masterdataMenu);
        return masterdataMenu;
    }

    /**
     * erstellt das Projekt-Menü
     *
     * @return Projektmenu
     */
    private static JMenu createProjectMenu() {
        final JMenu projectMenu = new JMenu(Messages
                .getString("MenuFactory.Project"));

        final JMenuItem manageProjectItem = new JMenuItem(ActionFactory
                .createProjectsManageDialogOpenAction());
        projectMenu.add(manageProjectItem);

        final JMenuItem closeProjectItem = new JMenuItem(ActionFactory
                .createProjectCloseAction());
        projectMenu.add(closeProjectItem);

        final SerilizeXMLAction action = new SerilizeXMLAction();
        projectMenu.add(action);

        // A separator is not an AbstractButton, so setMnemonics skips it.
        projectMenu.add(new JSeparator());

        final JMenuItem quitThemisItem = new JMenuItem(ActionFactory
                .createThemisQuitAction());
        projectMenu.add(quitThemisItem);

        setMnemonics(projectMenu);
        return projectMenu;
    }

    /**
     * erstellt das Stundenplan-Menü
     *
     * @return Stundenplanmenü
     */
    private static JMenu createTimetableMenu() {
        final JMenu timetableMenu = new JMenu(Messages
                .getString("MenuFactory.TimeTable"));

        timetableMenu.add(ActionFactory.createTimetableCreateAction());

        timetableMenu.add(ActionFactory.createTimetableRenameAction());

        timetableMenu.add(ActionFactory.createTimetableCopyAction());

        timetableMenu.add(ActionFactory.createTimetableDeleteAction());
        timetableMenu.add(new JSeparator());

        timetableMenu.add(ActionFactory.createTimetableAlgorithmAction());

        setMnemonics(timetableMenu);

        return timetableMenu;
    }

    /**
     * erstellt das View-Menü
     *
     * @return ViewMenü
     */
    private static JMenu createViewMenu() {
        final JMenu viewMenu = new JMenu(Messages.getString("MenuFactory.Window"));
        // Built by the library too, so its submenus' lists stay bound while a click closes the menus.
        final RootMenuPiece viewMenuPice = new RootMenuPiece(viewMenu);

        // Both submenu pieces below are bound to this same CControl taken from the Themis
        // singleton.
        final CControl cControl = Themis.getInstance().getcControl();

        // Each SubmenuPiece owns its own JMenu. Child pieces go into its root piece, and the
        // submenu is then added to the window menu as a piece rather than as a plain component.
        final SubmenuPiece layoutMenuPice = new SubmenuPiece(Messages
                .getString("MenuFactory.Layout"), true, new MenuPiece[0]);
        final MenuPiece dockablesMenuPice = new CLayoutChoiceMenuPiece(cControl,
                true);
        layoutMenuPice.getRoot().add(dockablesMenuPice);

        // The submenu's JMenu is fetched only to give it an icon.
        final JMenu layoutMenu = layoutMenuPice.getMenu();
        layoutMenu.setIcon(IconLoader.createIcon("layout.png")); //$NON-NLS-1$
        viewMenuPice.add(layoutMenuPice);

        final SubmenuPiece dockablesMenuPice2 = new SubmenuPiece(Messages
                .getString("MenuFactory.Views"), true, new MenuPiece[0]);
        final MenuPiece dockablesMenuPice3 = new SingleCDockableListMenuPiece(
                cControl);
        dockablesMenuPice2.getRoot().add(dockablesMenuPice3);
        final JMenu viewsMenu = dockablesMenuPice2.getMenu();
        viewsMenu.setIcon(IconLoader.createIcon("tab.png")); //$NON-NLS-1$
        viewMenuPice.add(dockablesMenuPice2);
        // Covers only the two submenus; setMnemonics does not descend into the contents the pieces
        // fill in.
        setMnemonics(viewMenu);
        return viewMenu;
    }

    /**
     * setzt einheitliche Mnemonics für ein JMenu oder eine JMenuBar
     *
     * @param obj
     *            das Component (JMenu oder JMenuBar)
     */
    private static void setMnemonics(final JComponent obj) {
        int count;
        // A JMenu keeps its items in its popup menu, so its children are counted and fetched with
        // the getMenuComponent methods, while the bar uses plain getComponent.
        if (obj instanceof JMenu) {
            count = ((JMenu) obj).getMenuComponentCount();
        }
        else {
            count = obj.getComponentCount();
        }
        int c;
        char ch;
        boolean done;

        // For each AbstractButton child in order, the first character of its text not yet used by
        // an earlier sibling becomes its mnemonic. For example, "Open" gets O and a following
        // "Options" then gets p. Letters are tracked per container, so a submenu may reuse its
        // parent's letters. An item whose characters are all taken gets no mnemonic.
        final HashSet<Character> usedMnemonics = new HashSet<Character>();
        for (int i = 0; i < count; i++) {
            Component component;
            if (obj instanceof JMenu) {
                component = ((JMenu) obj).getMenuComponent(i);
            }
            else {
                component = obj.getComponent(i);
            }

            if (component instanceof AbstractButton) {
                final AbstractButton menuElement = (AbstractButton) component;
                final String menuElementText = menuElement.getText();
                for (c = 0; c < menuElementText.length(); c++) {
                    done = false;
                    ch = menuElementText.charAt(c);
                    if (!usedMnemonics.contains(ch)) {
                        usedMnemonics.add(ch);
                        menuElement.setMnemonic(ch);
                        done = true;
                    }
                    // Stops at the first free character so each item claims only one.
                    if (done) {
                        break;
                    }
                }
            }
        }
    }
}
