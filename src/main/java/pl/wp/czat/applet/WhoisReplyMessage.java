package pl.wp.czat.applet;

/**
 * The collected WHOIS answer for one nick, sent when the server ends the reply (318).
 */
public final class WhoisReplyMessage extends ChatEvent {
	private String nick;
	private String host;
	private String idleTime;
	private String address;

	public final String getNick() {
		return this.nick;
	}

	public final String getHost() {
		return this.host;
	}

	public final String getIdleTime() {
		return this.idleTime;
	}

	public final String getAddress() {
		return this.address;
	}

	public WhoisReplyMessage(String nick, String host, String idleTime, String address) {
		this.nick = nick;
		this.host = host;
		this.idleTime = idleTime;
		this.address = address;
	}
}
