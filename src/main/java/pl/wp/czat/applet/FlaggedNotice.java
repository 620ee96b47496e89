package pl.wp.czat.applet;

/**
 * Represents a notice message with a visibility flag.
 */
public final class FlaggedNotice extends ChatMessage {
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public FlaggedNotice(String text, boolean visible) {
        super(text, null); // no message body
        this.visible = visible;
    }
}
