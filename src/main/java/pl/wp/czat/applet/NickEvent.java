package pl.wp.czat.applet;

/**
 * The username becomes the event name.
 */
public final class NickEvent extends NamedEvent {
	
	public NickEvent(String username) {
		super(username);
	}
}
