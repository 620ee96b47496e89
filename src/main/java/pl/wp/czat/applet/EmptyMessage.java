package pl.wp.czat.applet;

public final class EmptyMessage extends ChatMessage {
	/**
	 * Both getNick and getText return null.
	 */
	public EmptyMessage() {
		super(null, null);
	}
}
