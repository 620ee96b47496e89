/*
 * Handles the OK button: on release it records confirmation, hides the dialog so the caller's
 * modal call returns, and then runs the dialog's onConfirm hook.
 */
package pl.wp.czat.applet.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PopupOkListener extends MouseAdapter {

	private PopupBox popup;

	PopupOkListener (PopupBox popup) {
		this.popup = popup;
	}

	@Override
	public final void mouseReleased (MouseEvent e) {
		super.mouseReleased(e);
		popup.confirmed = true;
		popup.setVisible(false);
		popup.onConfirm();
	}
}
