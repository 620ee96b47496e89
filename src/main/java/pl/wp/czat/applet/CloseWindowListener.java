/*
 * When the window is asked to close, calls the applet's attachWindow; no other window events are
 * handled.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseWindowListener extends WindowAdapter {
	private ChatPane applet;
	
	CloseWindowListener(ChatPane applet) {
		super();
		this.applet = applet;
	}
	
	public final void windowClosing(WindowEvent event) {
		applet.attachWindow();
	}
}
