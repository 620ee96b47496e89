/*
 * Nick entry whose kind, icon and colour follow its rights; rights with no right set are stored as
 * null, and an existing rights object is updated in place.
 */
package pl.wp.czat.applet.list;

import pl.wp.czat.applet.UserRights;

final class PermissionItem extends NodeItem {
    UserRights rights;

    public PermissionItem(PermissionPanel owner, String user, UserRights rights) {
        super(user);
        setRights(rights);
    }

    public final void setRights(UserRights newr) {
        if (newr != null && newr.hasAnyRight()) {
            if (rights == null) rights = newr;
            else rights.copyFrom(newr);
        } else rights = null;
        updateState();
    }

    public final void setHidden(boolean hidden) {
        if ( !hidden ) {
            if (rights != null) {
                rights.setHidden(hidden);
            }
        } else if (rights != null) {
            rights.setHidden(hidden);
        } else {
            // Hiding a nick without rights creates a rights object just to hold the hidden flag.
            rights = new UserRights(hidden);
        }
        updateState();
    }

    private void updateState() {
        int i_kind;
        // Names starting with '~' start at 4 and others at 3; a moderator becomes 1, any privilege
        // 0 and a guest 2, and the later check wins, so a privileged guest ends as 2.
        if (name.charAt(0) == '~') i_kind = 4;
        else i_kind = 3;
        if (rights != null) {
            if (rights.isModerator()) i_kind = 1;
            if (rights.hasAnyPrivilege()) i_kind = 0;
            if (rights.isGuest()) i_kind = 2;
        }
        imageIndex = kind = i_kind;
        colorIndex = i_kind;
    }

    @Override
    public final String toString() {
        return "PI[" + name + "," + rights + "]";
    }
}
