/*
 * Hands mouse press, release, exit and enter events to the matching onPress, onRelease, onExit and
 * onEnter methods of the ToggleImageButton that creates it in its constructor.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ToggleButtonMouseListener extends MouseAdapter {
    private ToggleImageButton owner;

    ToggleButtonMouseListener(ToggleImageButton owner)
    {
        super();
        this.owner = owner;
    }

    public final void mousePressed(MouseEvent mouseevent) {
        owner.onPress();
    }

    public final void mouseReleased(MouseEvent mouseevent) {
        owner.onRelease();
    }

    public final void mouseExited(MouseEvent mouseevent) {
        owner.onExit();
    }

    public final void mouseEntered(MouseEvent evt) {
        owner.onEnter();
    }

}
