/*
 * Passes every mouse release on its component to the static buttonReleased handler of its options
 * dialog, along with that dialog.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseReleaseHandler extends MouseAdapter {
	 
	private OptionsDialog owner;

	 
	PanelMouseReleaseHandler(OptionsDialog owner) {
		super();
		this.owner = owner;
	}
	 
	public final void mouseReleased(MouseEvent evt) {
		OptionsDialog.buttonReleased(owner, evt);
	}

}
