/*
 * Image button drawn on a Canvas: paint shows the pressed image while pressed is true and the
 * normal image otherwise. ToggleButtonMouseListener feeds mouse events into onPress, onRelease,
 * onEnter and onExit. In plain mode pressed lasts from press to release; in toggle mode each press
 * flips it. A tooltip set up by showTooltip is shown on enter and hidden on exit or release.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import pl.wp.czat.applet.list.Tooltip;

public final class ToggleImageButton extends Canvas
{

    private Image normalImage;

    private Image pressedImage;
    private boolean pressed;
    private int width;
    private int height;
    private boolean toggleMode;
    private boolean toggled;
    private Dimension size;
    private Tooltip tooltip;
    private Container container;

    public ToggleImageButton(Image normal, Image pressed, Container container, boolean toggle) {
        normalImage = normal;
        pressedImage = pressed;
        this.container = container;
        toggleMode = toggle;
        addMouseListener(new ToggleButtonMouseListener(this));
        this.pressed = false;
        toggled = false;
        // Both dimensions come from the pressed image, which should already be loaded; otherwise
        // getWidth and getHeight return -1.
        width = pressed.getWidth(container);
        height = pressed.getHeight(container);
        setSize(width, height);
        size = new Dimension(width, height);
    }

    /**
     * Layouts get the same fixed size for preferred and minimum.
     */
    public final Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public final Dimension getMinimumSize() {
        return size;
    }

    public final void paint(Graphics g) {
        if (pressed)
            g.drawImage(pressedImage, 0, 0, this);
        else
            g.drawImage(normalImage, 0, 0, this);
    }

    public final boolean isPressed() {
        return pressed;
    }

    /**
     * Sets both flags, so later toggle presses continue from the state given here.
     */
    public final void setPressed(boolean value) {
        pressed = value;
        toggled = value;
        repaint();
    }

    public final void onPress() {
        if (!toggleMode) {
            pressed = true;
            repaint();
        }
        else {
            // There is no repaint here; in toggle mode the new image appears at the following
            // release, which repaints.
            toggled = !toggled;
            pressed = toggled;
        }
    }

    public final void onRelease() {
        if (tooltip != null) {
            tooltip.setShown(false);
        }
        if (!toggleMode) {
            pressed = false;
            repaint();
        }
        else {
            repaint();
        }
    }

    public final void showTooltip(String tip) {
        // Replaces any earlier tooltip; from then on enter, exit and release show or hide this
        // one.
        tooltip = new Tooltip(tip, container, this);
    }

    public final void onExit() {
        if (tooltip != null)
            tooltip.setShown(false);
    }

    public final void onEnter() {
        if (tooltip != null)
            tooltip.setShown(true);
    }
}
