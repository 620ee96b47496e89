/*
 * Makes closing a ban notice through the window's close control also refresh the chat, matching
 * what the OK button does through BanMessagePopup.onConfirm.
 */
package pl.wp.czat.applet.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import pl.wp.czat.applet.ChatApplet;

final class BanMessageWindowListener extends WindowAdapter{
	private BanMessagePopup popup;
	
	BanMessageWindowListener(BanMessagePopup popup){
		this.popup = popup;
	}

	@Override
	public final void windowClosing(WindowEvent e){
		super.windowClosing(e);
		ChatApplet.verboseLog("Probojemy zakonczyc Applet !");
		popup.applet.forceRefreshChat();
	}
}
