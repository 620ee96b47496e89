package pl.wp.czat.applet;

/**
 * Represents a 'join' action event for a channel.
 */
public final class JoinEvent extends NamedEvent {
    /**
     * Carries only the channel name held by NamedEvent.
     */
    public JoinEvent(String name) {
        super(name);
    }
}
