/*
 * A ChatMessage carrying a nick and an on/off flag, with text left null.
 */
package pl.wp.czat.applet;

public final class ModeratedModeRequest extends ChatMessage {
	private boolean flagged;

	public final boolean isOn() { 
		return this.flagged;
	}
	public ModeratedModeRequest(String nick, boolean flagged) {
		super(nick,null);
		this.flagged=flagged;
	}
}
