package pl.wp.czat.applet;

/**
 * One WHOIS entry kept by PolishTextUtils: the host from 311 and the idle time from 317. Nothing
 * sets info, so getInfo returns null.
 */
final class WhoisInfo {
	private String nick;
	private String host;
	private String idle;
	private String info;

	public final void set(String nick, String host) {
		this.nick = nick;
		this.host = host;
	}

	public final void update(String idle) {
		this.idle = idle;
	}

	public final String getNick() {
		return this.nick;
	}

	public final String getHost() {
		return this.host;
	}

	public final String getIdle() {
		return this.idle;
	}

	public final String getInfo() {
		return this.info;
	}
}
