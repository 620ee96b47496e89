package pl.wp.czat.applet.list;

import java.util.Hashtable;

final class FolderNode extends Node {
    UserTree owner;
    private Hashtable children2;
    boolean expanded = true;

    public FolderNode(final UserTree container, final int id, final String label, final UserTree owner, final TreeCanvas owner2) {
        super(label, 0, 1, 0, 1, owner2);
        // Folders start collapsed. UserTree opens the root explicitly.
        collapsed = true;
        this.owner = owner;
        children2 = new Hashtable(11);
    }

    /**
     * Keyed by label, so a second leaf with the same label replaces the first.
     */
    public final void addLeaf(UserLeaf leaf) {
        children2.put(leaf.label, leaf);
    }
}
