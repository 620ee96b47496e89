/*
 * A NamedEvent recording who acted, on whom and why, plus an optional note set after construction.
 * getNote returns an empty string while no note is set, so callers can concatenate it without a
 * null check.
 */
package pl.wp.czat.applet;

public final class ModerationEvent extends NamedEvent {
	private String actor;
	private String target;
	private String reason;
	private String note;


	public final String getActor() {
		return this.actor;
	}

	public final String getTarget() {
		return this.target;
	}

	public final String getReason() {
		return this.reason;
	}

	public final String getNote() {
		if ( null == this.note ) {
			return "";
		}
		return  this.note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public ModerationEvent(String name, String actor, String target, String reason) {
		super(name);
		this.actor = actor;
		this.target = target;
		this.reason = reason;
	}
}
