/*
 * An event pairing a name with an integer count, both fixed at construction.
 */
package pl.wp.czat.applet;

public final class UserCount extends ChatEvent {
	private String name;
	private int count;

	public final String getName() {
		return this.name; 
	}

	public final int getCount() {
		return this.count;
	}
	
	public UserCount(String name, int count) {
		this.name = name;
		this.count = count;
	}

}
