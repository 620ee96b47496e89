package pl.wp.czat.applet;

/**
 * Moderation was switched off.
 */
public final class ModeratedOffEvent extends NamedEvent {
    /**
     * Carries only the channel name held by NamedEvent.
     */
    public ModeratedOffEvent(String name) {
        super(name);
    }
}
