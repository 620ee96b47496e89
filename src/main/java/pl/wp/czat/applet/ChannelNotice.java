package pl.wp.czat.applet;

/**
 * Represents a notice related to a channel.
 */
public final class ChannelNotice extends ChatMessage {
    /**
     * The notice text is the only value. The body text is null.
     */
    public ChannelNotice(String text) {
        super(text, null); // no message body
    }
}
