package pl.wp.czat.applet;

/**
 * Asks the server for the names on a channel (NAMES).
 */
public final class NamesRequest extends ChatMessage {
    /**
     * The notice text is the only value. The body text is null.
     */
    public NamesRequest(String text) {
        super(text, null); // no message body
    }
}
