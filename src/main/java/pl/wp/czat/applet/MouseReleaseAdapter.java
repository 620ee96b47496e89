package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseReleaseAdapter extends MouseAdapter {

    private ColorGridCanvas owner;
    
    MouseReleaseAdapter(ColorGridCanvas owner) {
        this.owner=owner;
    }

    /**
     * Only button releases are forwarded, to the owning canvas's selectColor.
     */
    public final void mouseReleased(MouseEvent e) {
        owner.selectColor(e);
    }
    
}
