package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseReleaseAdapter extends MouseAdapter {

    private ColorGridCanvas owner;
    
    MouseReleaseAdapter(ColorGridCanvas owner) {
        this.owner=owner;
    }

    /**
     * Only button releases are forwarded, to the canvas's static handler, with the owning canvas.
     */
    public final void mouseReleased(MouseEvent e) {
        ColorGridCanvas.handleMouseReleased(owner,e);
    }
    
}
