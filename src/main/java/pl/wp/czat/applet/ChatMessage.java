/*
 * Base for message types that carry a nick and text, both settable after construction; several
 * subclasses pass null for one or both.
 */
package pl.wp.czat.applet;

public abstract class ChatMessage extends ChatEvent {
	private String nick;
	private String text;

	public final String getNick() {
		return nick;
	}

	public final String getText() { 
		return text; 
	}

	public final void setText(String text) {
		this.text = text; 
	}

	public ChatMessage(String nick, String text) {
		this.nick = nick;
		this.text = text;
	}
	
	public final void setNick(String nick) {
		this.nick = nick;
	}
}
