package pl.wp.czat.applet;

/**
 * Represents a packet containing textual content.
 */
public class TextPacket extends ChatEvent {
    private String text;

    public String getText() {
        return text;
    }

    /**
     * Stores the text exactly as passed, including null.
     */
    public TextPacket(String text) {
        this.text = text;
    }
}
