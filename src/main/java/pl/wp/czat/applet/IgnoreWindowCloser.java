/*
 * Turns a window-close request on an IgnoreListWindow into that window's close call, which clears
 * the applet's reference and disposes it.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class IgnoreWindowCloser extends WindowAdapter {
    private IgnoreListWindow owner;

    IgnoreWindowCloser(IgnoreListWindow owner)
    {
        super();
        this.owner = owner;
    }

    public final void windowClosing(WindowEvent windowevent) {
        owner.close();
    }

}
