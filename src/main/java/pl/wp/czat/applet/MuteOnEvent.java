package pl.wp.czat.applet;

/**
 * A channel was muted (mode +Q).
 */
public final class MuteOnEvent extends NamedEvent {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    /**
     * No argument sets the state, so every instance reports active.
     */
    public MuteOnEvent(String name) {
        super(name);
        this.active = true; // always true
    }
}
