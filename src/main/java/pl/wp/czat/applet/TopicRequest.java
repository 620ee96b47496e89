/*
 * A ChatMessage that stores the first constructor argument as the nick, leaves text null, and
 * keeps a separate label.
 */
package pl.wp.czat.applet;

public final class TopicRequest extends ChatMessage {
	private String label;
	
	public final String getLabel() { 
		return this.label;
	}

	public TopicRequest(String message, String label) {
		super(message, null);
		this.label = label;
	}
}
