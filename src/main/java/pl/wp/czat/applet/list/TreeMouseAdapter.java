/*
 * Passes every mouse press on a TreeCanvas to its onMousePressed, which handles collapsing and
 * selection.
 */
package pl.wp.czat.applet.list;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TreeMouseAdapter extends MouseAdapter {
    private TreeCanvas parent;
    TreeMouseAdapter(TreeCanvas creator){
        super();
        parent = creator;
    }
    public final void mousePressed(MouseEvent evt){
        parent.onMousePressed(evt);
    }
}
