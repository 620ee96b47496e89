package pl.wp.czat.applet;

/**
 * The STRASZAKOFF switch: enabled while the Straszak guard is off.
 */
public final class StraszakOffEvent extends NamedEvent {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The name goes to NamedEvent. Only the enabled state is kept here.
     */
    public StraszakOffEvent(String name, boolean enabled) {
        super(name);
        this.enabled = enabled;
    }
}
