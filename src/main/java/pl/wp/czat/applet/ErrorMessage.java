package pl.wp.czat.applet;

/**
 * Represents an error message originating from a source.
 */
public final class ErrorMessage extends ChatMessage {
    /**
     * Carries only the source. The body text handed to ChatMessage is null.
     */
    public ErrorMessage(String source) {
        super(source, null); // text is null for errors
    }
}
