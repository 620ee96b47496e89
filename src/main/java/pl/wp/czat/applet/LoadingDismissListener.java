/*
 * Disposes its ImageGridWindow as soon as a mouse button is pressed on the watched component,
 * which is the loading warning's close button.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LoadingDismissListener extends MouseAdapter {
    private ImageGridWindow owner;

    LoadingDismissListener(ImageGridWindow window)
    {
        super();
        owner = window;
    }

    public final void mousePressed(MouseEvent mouseevent) {
        owner.dispose();
    }

}
