package pl.wp.czat.applet;

/**
 * Represents a packet containing a string name or identifier.
 */
public final class ServerLine extends ChatEvent {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * Stores the text exactly as passed, including null.
     */
    public ServerLine(String text) {
        this.text = text;
    }
}
