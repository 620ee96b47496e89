package pl.wp.czat.applet;

/**
 * One WHOIS entry kept by PolishTextUtils: the host from 311 and the idle time from 317; getAddress
 * gives the host's numeric address.
 */
final class WhoisInfo {
	private String nick;
	private String host;
	private String idle;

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

	/**
	 * Null when the host cannot be resolved.
	 */
	public final String getAddress() {
		try {
			return java.net.InetAddress.getByName(this.host).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			return null;
		}
	}
}
