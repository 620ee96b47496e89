/*
 * Holds a ban's nick, acting admin, reason and expiry date, and parses the expiry from a string of
 * whole seconds, logging the values it ends up with.
 */
package pl.wp.czat.applet;

import java.util.Date;

/**
 * Ban details: nick, acting admin, expiry date and reason.
 */
final class BanNotice extends ChatEvent {
	private String nick;
	/**
	 * Starts as the construction time, and stays so when the timestamp is null or not purely
	 * digits.
	 */
	private Date expiry = new Date();
	private String reason;
	private String actor;

	public BanNotice(String nick, String admin, String timestamp, String reason) {
		// Only an all-digit string after trimming is parsed; seconds are scaled to milliseconds,
		// so "90" gives 90000 ms after the epoch.
		if (timestamp != null && timestamp.trim().matches("[0-9]+")) {
			long currTimestamp = Long.parseLong(timestamp.trim())*1000; // milliseconds!
			this.expiry = new Date(currTimestamp);
		}
		this.nick = nick;
		// The reason must be non-null, since it is trimmed unconditionally.
		this.reason = reason.trim();
		this.actor = admin;

		ChatApplet.verboseLog("timestamp is:"+ timestamp);
		ChatApplet.verboseLog("Ban Exp date:"+ expiry.toString());
		ChatApplet.verboseLog("Actor:"+ this.actor);
	}

	public final Date getExpiry() {
		return this.expiry;
	}

	public final String getReason() {
		return this.reason;
	}

	public final String getNick() {
		return this.nick;
	}

	public final String getActor() {
		return this.actor;
	}
}
