package pl.wp.czat.applet;

/**
 * Represents a nickname change event.
 */
public final class NickChangeEvent extends NamedEvent {
    private String nick;

    public String getNick() {
        return nick;
    }

    /**
     * The old name goes to NamedEvent and the new nick is kept here.
     */
    public NickChangeEvent(String oldName, String newNick) {
        super(oldName);
        this.nick = newNick;
    }
}
