/*
 * Disposes the operator options frame on a mouse release over the exit button it is registered on.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DisposeButtonListener extends MouseAdapter {
	private OperatorOptionsFrame frame;
	
	DisposeButtonListener(OperatorOptionsFrame frame) {
		super();
		this.frame = frame;
	}
	
	public final void mouseReleased(MouseEvent event) {
		frame.dispose();
	}
}
