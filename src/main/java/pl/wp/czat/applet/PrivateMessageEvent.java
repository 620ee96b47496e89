package pl.wp.czat.applet;

/**
 * The message stays mutable through setMessage after construction.
 */
public final class PrivateMessageEvent extends TextPacket {
	private String message;

	public final String getMessage() {
		return this.message; 
	}
	public final void setMessage(String message) {
		this.message=message;
	}

	public PrivateMessageEvent(String sender,String message) {
		super(sender);
		this.message=message;
	}
}
