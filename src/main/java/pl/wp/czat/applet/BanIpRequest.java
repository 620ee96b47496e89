package pl.wp.czat.applet;

/**
 * Adds nothing to BanNickRequest except being final.
 */
public final class BanIpRequest extends BanNickRequest {
	public BanIpRequest(String sender, String message, String note, int rank) {
		super(sender, message, note, rank);
	}
}
