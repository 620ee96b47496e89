package pl.wp.czat.applet;

import java.util.Vector;

/**
 * Represents an event carrying a list of users for a channel.
 */
public final class UserListEvent extends NamedEvent {
    private Vector items;

    public Vector getItems() {
        return items;
    }

    /**
     * The Vector reference is stored as passed, so changes made by the caller show through
     * getItems().
     */
    public UserListEvent(String channel, Vector users) {
        super(channel);
        this.items = users;
    }
}
