/*
 * A NamedEvent that pairs a name with topic text, which getTopic returns.
 */
package pl.wp.czat.applet;

public final class TopicEvent extends NamedEvent {
	private String detail;
	
	public final String getTopic() {
		return this.detail;
	}
	
	public TopicEvent(String name, String detail) {
		super(name);
		this.detail = detail;
	}
}
