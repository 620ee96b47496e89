package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DisposeOnCloseListener extends WindowAdapter {
	private ChatWindow2 applet;
	
	DisposeOnCloseListener(ChatWindow2 applet) {
		super();
		this.applet = applet;
	}
	
	/**
	 * Runs the default handling first, then hands the applet to closeFrame.
	 */
	public final void windowClosing(WindowEvent event) {
		super.windowClosing(event);
		ChatWindow2.closeFrame(applet);
	}
}
