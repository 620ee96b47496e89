package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Same as ReleaseForwarder: every mouse release goes to CompactFriendsWindow.access$000 with the
 * owner.
 */
final class ReleaseForwarderC extends MouseAdapter {
    private CompactFriendsWindow owner;

    ReleaseForwarderC(CompactFriendsWindow window)
    {
        super();
        owner = window;
    }

    public final void mouseReleased(MouseEvent e) {
        CompactFriendsWindow.access$000( owner, e );
    }

}
