package pl.wp.czat.applet;

/**
 * Represents a mode change event.
 */
public final class ModeChangeEvent extends NamedEvent {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The name goes to NamedEvent. Only the enabled state is kept here.
     */
    public ModeChangeEvent(String name, boolean enabled) {
        super(name);
        this.enabled = enabled;
    }
}
