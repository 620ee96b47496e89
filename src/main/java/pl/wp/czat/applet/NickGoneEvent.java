package pl.wp.czat.applet;

/**
 * A nick is gone from all windows (quit, nick change, or left the last shared channel); the
 * session name is that nick.
 */
public final class NickGoneEvent extends BaseChatPacket {
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Stores the session name exactly as passed, including null.
     */
    public NickGoneEvent(String name) {
        this.name = name;
    }
}
