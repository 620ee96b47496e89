package pl.wp.czat.applet;

/**
 * Represents a packet containing a string name or identifier.
 */
public final class NamePacket extends ChatEvent {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * Stores the text exactly as passed, including null.
     */
    public NamePacket(String text) {
        this.text = text;
    }
}
