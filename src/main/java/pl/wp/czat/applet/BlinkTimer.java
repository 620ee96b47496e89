/*
 * Starts a low-priority background thread when constructed. Every 500 ms, while the applet's
 * chatEnabledFlag stays true, it calls refreshTitle on each ChatWindow in the host's frames,
 * passing a flag that alternates between true and false.
 */
package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Toggles the blink state of all windows every 500 ms.
 */
public final class BlinkTimer implements Runnable {
	private WindowManager host;
	private Thread thread;

	public BlinkTimer(WindowManager host) {
		this.host = host;
		if (null == this.thread) {
			if (ChatConfig.debugFlag) {
				this.thread = new Thread(this, "BlinkThread");
			} else {
				this.thread = new Thread(this);
			}
			this.thread.start();
		}
	}

	public final void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Thread me = Thread.currentThread();
		boolean visible = true;
		// The loop stops once the thread field no longer refers to this thread or chat is
		// disabled.
		while (this.thread == me && this.host.applet.settings.chatEnabledFlag) {
			// A null field or a frames list changed mid-iteration is swallowed, and that pass
			// skips both the sleep and the flag toggle.
			try {
				for (Enumeration e = this.host.frames.elements(); e.hasMoreElements();) {
					ChatWindow cw = (ChatWindow) e.nextElement();
					cw.refreshTitle(visible);
				}
				Thread.sleep(500);
				visible = !visible;
			} catch (NullPointerException e3) {
			} catch (NoSuchElementException e2) {
			} catch (InterruptedException e) {
			}
		}
	}
}
