package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ReleaseDisposeListener extends MouseAdapter {
	private ChatPane applet;
	
	ReleaseDisposeListener(ChatPane applet) {
		super();
		this.applet = applet;
	}
	
	/**
	 * Any mouse release, not only a full click, triggers closeOpListWindow.
	 */
	public final void mouseReleased(MouseEvent event) {
		super.mouseReleased(event);
		ChatPane.closeOpListWindow(applet);
	}
}
