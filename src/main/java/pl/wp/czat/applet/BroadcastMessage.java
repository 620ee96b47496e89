package pl.wp.czat.applet;

/**
 * Represents a broadcast chat message.
 */
public final class BroadcastMessage extends ChatMessage {
    /**
     * Carries only the source. The body text handed to ChatMessage is null.
     */
    public BroadcastMessage(String source) {
        super(source, null); // text is null for broadcast
    }
}
