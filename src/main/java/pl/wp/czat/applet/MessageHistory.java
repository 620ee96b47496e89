/*
 * Remembers the two most recent messages so a caller can detect an immediate repeat. The
 * constructor takes its warnings, and a limit when the configured repeat level is positive, from
 * configuration. Once the parent reports a full cycle the remembered pair is cleared.
 */
package pl.wp.czat.applet;

public final class MessageHistory extends MessageRotator {
	private String history[] = { null, null };


	public MessageHistory() {
		if (ChatConfig.repeatLevel > 0) {
			this.messages = ChatConfig.repeatWarning;
			this.limit = ChatConfig.repeatLevel;
		} else {
			this.messages = ChatConfig.repeatWarnings;
		}
	}

	public final synchronized void push(String string) {
		// Shifts the newer entry back, so after pushes "a", "b", "b" the pair is "b", "b" and
		// isRepeat is true.
		history[0] = history[1];
		history[1] = string;
	}

	public final synchronized boolean isRepeat() {
		if (history[0] != null && history[1] != null) {
			if (history[0].equals(history[1])) return true;
		}
		return false;
	}

	@Override
	public final synchronized boolean hasCycled() {
		if (super.hasCycled()) {
			// Clearing both entries makes isRepeat false until two more equal messages arrive.
			history[0] = history[1] = null;
			return true;
		}
		return false;
	}
}
