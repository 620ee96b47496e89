package pl.wp.czat.applet;

public final class TextMessage extends ChatMessage {
	/**
	 * Only text is set, so getNick returns null.
	 */
	public TextMessage(String text) {
		super(null, text);
	}
}
