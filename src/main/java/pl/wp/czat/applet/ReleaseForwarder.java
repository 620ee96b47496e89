package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes every mouse release, unchanged, to the owning window's buttonReleased.
 */
final class ReleaseForwarder extends MouseAdapter {
    private CompactFriendsWindow owner;

    ReleaseForwarder(CompactFriendsWindow window)
    {
        super();
        owner = window;
    }

    public final void mouseReleased(MouseEvent e) {
        owner.buttonReleased( e );
    }

}
