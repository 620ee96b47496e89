package pl.wp.czat.applet;

/**
 * Event indicating an active state.
 */
public final class ActiveStateEvent extends NamedEvent {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    /**
     * No argument sets the state, so every instance reports active.
     */
    public ActiveStateEvent(String name) {
        super(name);
        this.active = true; // always true
    }
}
