/*
 * Turns a window-close request on a CompactFriendsWindow into a call to that window's close
 * method.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CompactFriendsWindowCloser extends WindowAdapter {
    private CompactFriendsWindow owner;

    CompactFriendsWindowCloser(CompactFriendsWindow window)
    {
        super();
        owner = window;
    }

    public final void windowClosing(WindowEvent e) {
        owner.close();
    }

}
