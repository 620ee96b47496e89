package pl.wp.czat.applet;

/**
 * The nick stays mutable through setNick after construction.
 */
public final class PrivateMessageEvent extends TextPacket {
	private String nick;

	public final String getNick() {
		return this.nick; 
	}
	public final void setNick(String nick) {
		this.nick=nick;
	}

	public PrivateMessageEvent(String text,String nick) {
		super(text);
		this.nick=nick;
	}
}
