package pl.wp.czat.applet;

/**
 * Represents a notice carrying a target.
 */
public final class TaggedNotice extends ChatMessage {
    private String target;

    public String getTarget() {
        return target;
    }

    /**
     * The text goes to ChatMessage with a null body. The target is kept here.
     */
    public TaggedNotice(String text, String target) {
        super(text, null); // no message body
        this.target = target;
    }
}
