package pl.wp.czat.applet;

/**
 * Represents a packet containing a textual label.
 */
public final class IsonRequest extends ChatEvent {
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Stores the name exactly as passed, including null.
     */
    public IsonRequest(String name) {
        this.name = name;
    }
}
