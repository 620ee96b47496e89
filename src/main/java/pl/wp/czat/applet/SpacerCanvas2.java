package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;

/**
 * Square filler whose preferred and maximum size both equal the given size.
 */
final class SpacerCanvas2 extends Canvas {

    private int size;

    SpacerCanvas2(ChoiceDialog dialog, int size) {
        this.size=size;
    }
    
    public final Dimension getPreferredSize(){
        return new Dimension(size,size);
    }
    
    public final Dimension getMaximumSize() {
        return new Dimension(size,size);
    }
}
