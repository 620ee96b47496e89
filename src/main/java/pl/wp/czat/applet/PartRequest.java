package pl.wp.czat.applet;

/**
 * Asks to leave a channel (PART).
 */
public final class PartRequest extends ChatMessage {
    /**
     * Carries only the source. The body text handed to ChatMessage is null.
     */
    public PartRequest(String source) {
        super(source, null); // text is null for part requests
    }
}
