package pl.wp.czat.applet;

/**
 * Moderation was switched on.
 */
public final class ModeratedOnEvent extends NamedEvent {
    /**
     * Carries only the channel name held by NamedEvent.
     */
    public ModeratedOnEvent(String name) {
        super(name);
    }
}
