/*
 * Event with a NamedEvent name, the nick it concerns (kept as source, returned by getNick) and an
 * on/off flag.
 */
package pl.wp.czat.applet;

public final class OpVoiceEvent extends NamedEvent  {
	private String source;
	private boolean enabled;
	public final String getNick() { 
		return this.source; 
	}
	public final boolean isEnabled() { 
		return this.enabled;
	}
	/**
	 * The nick is stored as the source.
	 */
	public OpVoiceEvent(String name, String nick, boolean enabled) {
		super(name);
		this.source=nick;
		this.enabled=enabled;
	}
}
