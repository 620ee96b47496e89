/*
 * After each key release in the frame's filter field, selects the matching user once the filter
 * text is longer than one character.
 */
package pl.wp.czat.applet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FilterKeyListener extends KeyAdapter {
	private OperatorOptionsFrame frame;
	
	FilterKeyListener(OperatorOptionsFrame frame) {
		super();
		this.frame = frame;
	}
	
	public final void keyReleased(final KeyEvent event) {
		super.keyTyped(event);
		if (frame.filterField.getText().length() > 1)
			frame.userListPanel.selectUser(frame.filterField.getText());
	}
}
