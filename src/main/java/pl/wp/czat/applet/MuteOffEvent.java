package pl.wp.czat.applet;

/**
 * A channel is no longer muted (mode -Q).
 */
public final class MuteOffEvent extends NamedEvent {
    /**
     * Carries only the user name held by NamedEvent.
     */
    public MuteOffEvent(String name) {
        super(name);
    }
}
