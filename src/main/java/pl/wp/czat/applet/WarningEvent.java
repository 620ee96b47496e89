package pl.wp.czat.applet;

/**
 * Represents a chat message targeted at a specific channel/nick with an index.
 */
public final class WarningEvent extends ChatMessage {
    private String target;

    public String getTarget() {
        return target;
    }

    /**
     * Like WarnRequest, source and text go to ChatMessage and the target is kept here.
     */
    public WarningEvent(String source, String text, String target, int index) {
        super(source, text);
        this.target = target;
    }
}
