/*
 * Closes its options dialog when the window system asks to close that dialog's window.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
	private OptionsDialog owner;

	WindowCloseHandler(OptionsDialog owner) {
		this.owner = owner;
	}

	 
	public final void windowClosing(WindowEvent evt) {
		owner.close();
	}

}
