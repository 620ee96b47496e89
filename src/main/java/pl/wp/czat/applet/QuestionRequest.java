package pl.wp.czat.applet;

/**
 * Sends a question to the moderator (PYTANIE); the target holds the question.
 */
public final class QuestionRequest extends ChatMessage {
    private String target;

    public String getTarget() {
        return target;
    }

    /**
     * The text goes to ChatMessage with a null body. The target is kept here.
     */
    public QuestionRequest(String text, String target) {
        super(text, null); // no message body
        this.target = target;
    }
}
