/*
 * Nick entry placed under a folder of the user tree.
 */
package pl.wp.czat.applet.list;

final class UserLeaf extends Leaf {

    public UserLeaf(final UserTree owner, final String label) {
        super(label, -1, 0);
    }
}
