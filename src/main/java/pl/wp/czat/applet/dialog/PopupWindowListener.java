/*
 * Treats closing the dialog window as a cancel: it disposes the dialog and clears its confirmed
 * flag.
 */
package pl.wp.czat.applet.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PopupWindowListener extends WindowAdapter {

	private PopupBox popup;

	PopupWindowListener (PopupBox popup) {
		this.popup = popup;
	}

	@Override
	public final void windowClosing (WindowEvent e) {
		popup.dispose();
		popup.confirmed = false;
	}
}
