package pl.wp.czat.applet;

/**
 * Adds nothing to RankedMessage except being final.
 */
public final class BasicRankedMessage extends RankedMessage {
	public BasicRankedMessage(String sender, String message, String note, int rank) {
		super(sender, message, note, rank);
	}
}
