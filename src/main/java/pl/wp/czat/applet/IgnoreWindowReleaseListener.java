/*
 * On mouse release, clears the applet's reference to an IgnoreListWindow and disposes it; the
 * window uses it for its OK button.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class IgnoreWindowReleaseListener extends MouseAdapter {
    private IgnoreListWindow owner;

    IgnoreWindowReleaseListener(IgnoreListWindow owner)
    {
        super();
        this.owner = owner;
    }

    public final void mouseReleased(MouseEvent mouseevent) {
        owner.detach();
        owner.dispose();
    }

}
