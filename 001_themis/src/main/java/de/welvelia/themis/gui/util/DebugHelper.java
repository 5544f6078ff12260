/*
 * Debug aid that outlines each Swing component inside a container with a colored line border so
 * the nesting of the layout becomes visible. It first gathers all descendants breadth-first, then
 * hands out eight colors in rotation.
 */
package de.welvelia.themis.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public final class DebugHelper {
    private DebugHelper() {

    }

    public static void makeColor(final Container con) {
        // Breadth-first walk. The root container itself gets no border, but each nested Container
        // is queued so its children are collected too.
        final Queue<Container> queue = new LinkedList<Container>();
        queue.add(con);

        final List<Component> components = new LinkedList<Component>();

        while (!queue.isEmpty()) {
            final Container poll = queue.poll();
            for (final Component component : poll.getComponents()) {
                if (component instanceof Container) {
                    queue.add((Container) component);
                }

                components.add(component);
            }
        }

        // The eight colors form a ring: each is polled and put back at the tail, so the ninth
        // component gets blue again.
        final Queue<Color> colorQue = new LinkedList<Color>();
        colorQue.add(Color.blue);
        colorQue.add(Color.CYAN);
        colorQue.add(Color.green);
        colorQue.add(Color.MAGENTA);
        colorQue.add(Color.ORANGE);
        colorQue.add(Color.PINK);
        colorQue.add(Color.RED);
        colorQue.add(Color.YELLOW);

        for (final Component component : components) {
            if (component instanceof JComponent) {
                final JComponent c = (JComponent) component;
                // An exception while setting the border is ignored, which leaves that component
                // unchanged and keeps the loop going. setBorder replaces any border the component
                // already had.
                try {
                    final Color poll = colorQue.poll();
                    c.setBorder(BorderFactory.createLineBorder(poll));
                    colorQue.add(poll);
                } catch (final Exception ex) {

                }

            }
        }
    }
}
