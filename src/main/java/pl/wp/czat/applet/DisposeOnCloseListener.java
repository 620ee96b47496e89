package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DisposeOnCloseListener extends WindowAdapter {
	private ChatPane applet;
	
	DisposeOnCloseListener(ChatPane applet) {
		super();
		this.applet = applet;
	}
	
	/**
	 * Runs the default handling first, then hands the applet to closeOpListWindow.
	 */
	public final void windowClosing(WindowEvent event) {
		super.windowClosing(event);
		ChatPane.closeOpListWindow(applet);
	}
}
