/*
 * A NamedEvent whose name is the given username; it adds no other state.
 */
package pl.wp.czat.applet;

public final class InvitationEvent extends NamedEvent {
	
	public InvitationEvent(String username) {
		super(username);
	}
}
