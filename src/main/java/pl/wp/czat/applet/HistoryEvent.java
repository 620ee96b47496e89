/*
 * A TargetedEvent with a level. The int constructor makes it non-silent and stores the level. The
 * boolean constructor always makes it silent and leaves level at 0, whatever value it is given.
 */
package pl.wp.czat.applet;

public final class HistoryEvent extends TargetedEvent {

	int level = 0;

	public HistoryEvent(String command, String message, String actor, int level) {
		super(command, message, actor,false);
		this.level = level;
	}

	public HistoryEvent(String command, String message, String actor,  boolean filler) {
		super(command, message, actor, true);
	}

}
