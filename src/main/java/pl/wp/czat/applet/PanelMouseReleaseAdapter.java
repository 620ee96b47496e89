package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseReleaseAdapter extends MouseAdapter {

	private OptionsDialog owner;

	PanelMouseReleaseAdapter(OptionsDialog owner2) {
		super();
		this.owner = owner2;
	}

	public final void mouseReleased(MouseEvent e) {
		// Passes the owning dialog to its static release handler.
		OptionsDialog.buttonReleased(owner, e);
	}

}
