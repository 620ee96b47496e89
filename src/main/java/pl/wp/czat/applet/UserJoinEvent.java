package pl.wp.czat.applet;

/**
 * A nick joined a channel; the description holds the nick.
 */
public final class UserJoinEvent extends NamedEvent {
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
    public UserJoinEvent(String name, String description, boolean unused) {
        super(name);
        this.description = description;
        this.flagged = false;
    }
}
