/*
 * A ChatMessage with a null nick and the given text.
 */
package pl.wp.czat.applet;

public final class WhoisRequest extends ChatMessage {
	public WhoisRequest(String text) {
		super(null, text);
	}
}
