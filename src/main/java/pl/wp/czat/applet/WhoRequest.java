/*
 * A ChatMessage with both nick and text null; only its type carries meaning.
 */
package pl.wp.czat.applet;

public final class WhoRequest extends ChatMessage {
	public WhoRequest() {
		super(null, null);
	}
}
