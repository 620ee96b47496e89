/*
 * An event holding one string value fixed at construction.
 */
package pl.wp.czat.applet;

public final class ValueEvent extends ChatEvent {
	private String value;

	public final String getValue() {
		return this.value;
	}

	public ValueEvent(String value) {
		this.value = value;
	}
}
