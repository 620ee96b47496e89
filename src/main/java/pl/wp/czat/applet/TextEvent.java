/*
 * An event holding one text string fixed at construction.
 */
package pl.wp.czat.applet;

public final class TextEvent extends ChatEvent {
	private String text;

	public final String getText() { 
		return this.text;
	}

	public TextEvent(String text) {
		this.text=text;
	}
}
