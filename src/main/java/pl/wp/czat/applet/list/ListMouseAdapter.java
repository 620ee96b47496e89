/*
 * Forwards each mouse press on a ListCanvas to that canvas's onMousePressed; all other mouse
 * events are ignored.
 */
package pl.wp.czat.applet.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListMouseAdapter extends MouseAdapter {
    private ListCanvas parent;
    ListMouseAdapter(ListCanvas creator){
        super();
        parent = creator;
    }
    public final void mousePressed(MouseEvent evt){
        parent.onMousePressed(evt);
    }
}
