package pl.wp.czat.applet;

/**
 * Represents a chat message targeted at a specific channel/nick.
 */
public final class WarnRequest extends ChatMessage {
    private String target;

    public String getTarget() {
        return target;
    }

    /**
     * Source and text go to ChatMessage, and the target is kept here.
     */
    public WarnRequest(String source, String text, String target) {
        super(source, text);
        this.target = target;
    }
}
