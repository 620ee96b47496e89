package pl.wp.czat.applet;

/**
 * Request to grant operator rights: the nick, the numeric channel id and the rights level.
 */
public final class OpRequest extends ChatEvent {
	private String opNick;
	private int channel;
	private int opLevel;

	public final String getOpNick() {
		return this.opNick;
	}

	public final int getOpLevel() {
		return this.opLevel;
	}

	public final int getChannel() {
		return this.channel;
	}

	public OpRequest(String nick, int channel, int level) {
		this.opNick = nick;
		this.channel = channel;
		this.opLevel = level;
	}
}
