package pl.wp.czat.applet;

/**
 * A nick left a channel (PART).
 */
public final class UserPartEvent extends NamedEvent {
    private String nick;

    public String getNick() {
        return nick;
    }

    /**
     * The channel goes to NamedEvent and the nick is kept here.
     */
    public UserPartEvent(String channel, String nick) {
        super(channel);
        this.nick = nick;
    }
}
