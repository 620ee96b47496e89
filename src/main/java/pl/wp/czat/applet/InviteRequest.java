/*
 * A TextPacket built from one text string; it adds nothing of its own.
 */
package pl.wp.czat.applet;

public final class InviteRequest extends TextPacket {
	public InviteRequest(String text) {
		super(text);
	}
}
