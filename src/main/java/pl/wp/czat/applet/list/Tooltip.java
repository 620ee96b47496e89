/*
 * Shows text in a small borderless window just under an anchor component; the window is built on
 * the first show and reused, so later shows only reposition it, and hiding only makes it
 * invisible.
 */
package pl.wp.czat.applet.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;

/**
 * Small text box shown just below its anchor component.
 */
public class Tooltip {
    private String text;
    private Container container;
    private Component anchor;
    private Window window = null;

    public Tooltip(String text, Container container, Component anchor) {
        this.text = text;
        this.container = container;
        this.anchor = anchor;
    }

    public void setShown(boolean shown) {
        if (!shown) {
            if (window != null) window.setVisible(false);
            return;
        }
        // getLocationOnScreen below needs a showing anchor, so nothing is shown otherwise.
        if (!anchor.isShowing()) return;
        if (window == null) {
            // Walks up from the container, or the anchor when it is null, to the first enclosing
            // Frame, which becomes the window's owner.
            Component c = container != null ? container : anchor;
            while (c != null && !(c instanceof Frame)) c = c.getParent();
            window = new Window((Frame) c);
            window.setFocusableWindowState(false);
            Label label = new Label(text);
            label.setBackground(new Color(255, 255, 225));
            label.setForeground(Color.black);
            window.add(label);
            window.pack();
        }
        Point p = anchor.getLocationOnScreen();
        window.setLocation(p.x, p.y + anchor.getSize().height + 2);
        window.setVisible(true);
    }
}
