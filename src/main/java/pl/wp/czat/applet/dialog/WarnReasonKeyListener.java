/*
 * Re-checks the warning reason after every key release, so the OK button and the warning track the
 * field's current text.
 */
package pl.wp.czat.applet.dialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class WarnReasonKeyListener implements KeyListener{
	private WarnReasonPopup popup;

	WarnReasonKeyListener(WarnReasonPopup popup){
		this.popup = popup;
	}

	public final void keyTyped(KeyEvent e){
	}

	public final void keyPressed(KeyEvent e){
	}

	public final void keyReleased(KeyEvent e){
		popup.validate(false);
	}
}
