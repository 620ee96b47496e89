package pl.wp.czat.applet;

/**
 * Represents a packet carrying a nick.
 */
public class TextPacket extends ChatEvent {
    private String nick;

    public String getNick() {
        return nick;
    }

    /**
     * Stores the nick exactly as passed, including null.
     */
    public TextPacket(String nick) {
        this.nick = nick;
    }
}
