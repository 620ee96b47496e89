package pl.wp.czat.applet;

/**
 * Represents a general server notice.
 */
public final class ServerNotice extends ChatMessage {
    /**
     * The notice text is the only value. The body text is null.
     */
    public ServerNotice(String text) {
        super(text, null); // no message body
    }
}
