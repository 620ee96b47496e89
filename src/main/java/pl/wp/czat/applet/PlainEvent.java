package pl.wp.czat.applet;

/**
 * A TextPacket with no added fields.
 */
public final class PlainEvent extends TextPacket {
	public PlainEvent(String text) {
		super(text);
	}
}
