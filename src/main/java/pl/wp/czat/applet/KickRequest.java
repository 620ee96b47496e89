/*
 * A ChatMessage with nick and text, plus a read-only quote string.
 */
package pl.wp.czat.applet;

public final class KickRequest extends ChatMessage {
	private String quote;
	
	public final String getQuote() { 
		return quote;
	}

	public KickRequest(String nick, String text, String quote) {
		super(nick, text);
		this.quote = quote;
	}
}
