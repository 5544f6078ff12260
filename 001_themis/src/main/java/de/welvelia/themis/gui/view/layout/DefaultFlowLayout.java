package de.welvelia.themis.gui.view.layout;

/**
 * Empty class with no members; nothing in it defines a layout yet.
 */
public class DefaultFlowLayout {

}
