/*
 * A ChatMessage that also carries an int and a note; the boxed-int constructor unboxes into the
 * primitive one, and getDurationSeconds returns that int exactly as stored.
 */
package pl.wp.czat.applet;

public class BanNickRequest extends ChatMessage {
	private int rank;
	private String note;

	public BanNickRequest(String sender, String message, String note, int rank) {
		super(sender, message);
		this.rank = rank;
		this.note = note;
	}

	/**
	 * Unboxes the rank, so a null rank throws NullPointerException.
	 */
	public BanNickRequest(String sender, String message, String note, Integer rank) {
		this(sender, message, note, rank.intValue());
	}

	public final int getDurationSeconds()
	{
		return this.rank;
	}


	public final String getNote() {
		return  this.note;
	}

}
