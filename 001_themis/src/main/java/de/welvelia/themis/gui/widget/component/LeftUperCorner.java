/*
 * Declares an empty public class with no fields or methods.
 */
package de.welvelia.themis.gui.widget.component;

public class LeftUperCorner {
}
