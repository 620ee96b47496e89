package pl.wp.czat.applet;

/**
 * Asks the server for the modes of a channel (MODE).
 */
public final class ModeRequest extends ChatMessage {
    /**
     * Carries only the source. The body text handed to ChatMessage is null.
     */
    public ModeRequest(String source) {
        super(source, null); // text is null for mode requests
    }
}
