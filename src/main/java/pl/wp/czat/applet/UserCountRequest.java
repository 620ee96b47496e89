package pl.wp.czat.applet;

/**
 * Asks the server for the user count of a channel (COUNT).
 */
public final class UserCountRequest extends ChatMessage {
    /**
     * The notice text is the only value. The body text is null.
     */
    public UserCountRequest(String text) {
        super(text, null); // no message body
    }
}
