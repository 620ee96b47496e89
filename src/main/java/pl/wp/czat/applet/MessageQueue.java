package pl.wp.czat.applet;

import java.util.Vector;

public final class MessageQueue {
	private Vector q = new Vector();

	/**
	 * After this call q is null; the other methods catch the resulting NPE, and isEmpty gives true.
	 */
	public final void dispose() {
		q.removeAllElements();
		q = null;
	}

	public final boolean isEmpty() {
		try {
			return q.isEmpty();
		} catch (NullPointerException npe) {
			return true;
		}
	}

	/**
	 * FIFO. Returns null when empty or after dispose.
	 */
	public final ChatEvent dequeue() {

		try {
			if (q.isEmpty()) {
				return null;
			} else {
				ChatEvent msg = (ChatEvent) q.firstElement();
				q.removeElementAt(0);
				return msg;
			}
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * After dispose the message is silently dropped.
	 */
	public final void enqueue(ChatEvent msg) {
		try {
			q.addElement(msg);
		} catch (NullPointerException npe) {

		}
	}

	public final void clear() {
		try {
			q.removeAllElements();
		} catch (NullPointerException npe) {

		}
	}
}
