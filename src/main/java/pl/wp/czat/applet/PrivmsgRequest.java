/*
 * A ChatMessage with nick and text both null. The first constructor argument is returned by
 * getMessage and the second by getTarget.
 */
package pl.wp.czat.applet;

public final class PrivmsgRequest extends ChatMessage {

	private String key;
	private String value;

	public final String getMessage() {
		return key;
	}

	public final String getTarget() {
		return value;
	}

	public PrivmsgRequest(String key, String value) {
		super(null,null);
		this.value = value;
		this.key = key;
	}
}
