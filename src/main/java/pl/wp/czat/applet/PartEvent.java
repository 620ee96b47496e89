package pl.wp.czat.applet;

/**
 * Represents a 'part' action event for a channel.
 */
public final class PartEvent extends NamedEvent {
    /**
     * Carries only the channel name held by NamedEvent.
     */
    public PartEvent(String name) {
        super(name);
    }
}
