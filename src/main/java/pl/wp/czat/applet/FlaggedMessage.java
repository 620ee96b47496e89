package pl.wp.czat.applet;

public final class FlaggedMessage extends ChatMessage {
	private boolean flagged;

	public final boolean isFlagged() { 
		return this.flagged;
	}
	public FlaggedMessage(String nick, boolean flagged) {
		// Text is always null; the flag is the payload.
		super(nick,null);
		this.flagged=flagged;
	}
}
