package pl.wp.czat.applet;

/**
 * Event carrying a session name.
 */
public final class SessionEvent extends BaseChatPacket {
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Stores the session name exactly as passed, including null.
     */
    public SessionEvent(String name) {
        this.name = name;
    }
}
