/*
 * An event with a single name fixed at construction, which the named subclasses extend.
 */
package pl.wp.czat.applet;

public class NamedEvent extends ChatEvent {
	private String name;
	
	public final String getName() {
		return this.name;
	}

	public NamedEvent(String name) {
		this.name=name;
	}
}
