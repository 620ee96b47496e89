/*
 * A Panel whose position and size are set by the first setBounds call only. Later calls through
 * either overload are ignored, so a layout manager cannot move or resize it afterwards.
 */
package pl.wp.czat.applet;

import java.awt.Panel;
import java.awt.Rectangle;

final class OnceLayoutPanel extends Panel {
    private boolean laidOut=false;
    public final void setBounds(Rectangle rect) {
        if (laidOut) return;
        laidOut=true;
        super.setBounds(rect.x,rect.y,rect.width,rect.height);
    }
    
    
    public final void setBounds(int x,int y,int width,int height) {
        if (laidOut) return;
        laidOut=true;
        super.setBounds(x,y,width,height);
    }
}
