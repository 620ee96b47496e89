/*
 * Nick with access bits for NickList; colorIndex is 0 when bit 2 is set, else 1 for bit 4, else 2,
 * so access 6 gives 0.
 */
package pl.wp.czat.applet.list;

final class NamedUser extends NodeItem {
    public int access;

    public NamedUser(final NickList list, final String nick, final int access) {
        super(nick, 0);
        this.access = access;
        int status = 2;
        if ((access & 2) == 2) status = 0;
        else if ((access & 4) == 4) status = 1;
        colorIndex = status;
        imageIndex = -1;
    }

    @Override
    public final String toString() {
        return "NazwaUsera[" + name + ", " + access + "]";
    }
}
