package pl.wp.czat.applet;

/**
 * Represents an event carrying user info (description and a flag).
 */
public final class UserInfoEvent extends NamedEvent {
    private String description;
    private boolean flagged; // always false

    public String getDescription() {
        return description;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * isFlagged() returns false for every instance, and the boolean argument is not stored.
     */
    public UserInfoEvent(String name, String description, boolean unused) {
        super(name);
        this.description = description;
        this.flagged = false;
    }
}
