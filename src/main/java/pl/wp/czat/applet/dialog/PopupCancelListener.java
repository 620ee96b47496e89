/*
 * Handles the Cancel button: on mouse release it marks the dialog as not confirmed and hides it,
 * which lets the blocked showAndGetResult continue.
 */
package pl.wp.czat.applet.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupCancelListener extends MouseAdapter {

	private PopupBox popup;

	PopupCancelListener (PopupBox popup) {
		this.popup = popup;
	}

	@Override
	public final void mouseReleased (MouseEvent e) {
		super.mouseReleased(e);
		popup.confirmed = false;
		popup.setVisible(false);
	}
}
