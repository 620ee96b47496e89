/*
 * Hands the source to ChatMessage with a null body and keeps an argument that only the
 * three-parameter constructor sets; the boolean parameter is never stored.
 */
package pl.wp.czat.applet;

/**
 * Represents a message with an optional argument.
 */
public final class JoinRequest extends ChatMessage {
    String argument;

    public JoinRequest(String source) {
        super(source, null);
        this.argument = null;
    }

    public JoinRequest(String source, boolean skipRegexLookup) {
        super(source, null);
        this.argument = null;
    }

    public JoinRequest(String source, boolean skipRegexLookup, String argument) {
        super(source, null);
        this.argument = argument;
    }
}
