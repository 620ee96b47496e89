package pl.wp.czat.applet;

/**
 * Represents a 'quit' action event for a user.
 */
public final class QuitEvent extends NamedEvent {
    /**
     * Carries only the user name held by NamedEvent.
     */
    public QuitEvent(String name) {
        super(name);
    }
}
