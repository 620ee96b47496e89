package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Same as ReleaseForwarder: every mouse release goes to the owning window's buttonReleased.
 */
final class ReleaseForwarderC extends MouseAdapter {
    private CompactFriendsWindow owner;

    ReleaseForwarderC(CompactFriendsWindow window)
    {
        super();
        owner = window;
    }

    public final void mouseReleased(MouseEvent e) {
        owner.buttonReleased( e );
    }

}
