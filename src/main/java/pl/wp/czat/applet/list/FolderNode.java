/*
 * Folder entry of the user tree that starts collapsed and keeps its nick leaves keyed by label;
 * its unloaded flag lets UserTree announce the folder once.
 */
package pl.wp.czat.applet.list;

import java.util.Hashtable;

final class FolderNode extends Node {
    UserTree owner;
    private Hashtable leaves;
    boolean unloaded = true;

    public FolderNode(final UserTree container, final int id, final String label, final UserTree owner, final TreeCanvas canvas) {
        super(label, 0, 1, 0, 1, canvas);
        collapsed = true;
        this.owner = owner;
        leaves = new Hashtable(11);
    }

    public final void addLeaf(UserLeaf leaf) {
        leaves.put(leaf.label, leaf);
    }
}
