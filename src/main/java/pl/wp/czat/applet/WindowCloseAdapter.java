/*
 * Asks its connection to rejoin when the watched window is being closed.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
	private IrcConnection owner;

	WindowCloseAdapter(IrcConnection owner) {
		super();
		this.owner = owner;
	}

	public final void windowClosing(WindowEvent e) {
		owner.requestRejoin();
	}

}
