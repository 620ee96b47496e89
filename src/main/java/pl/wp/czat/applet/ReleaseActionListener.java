/*
 * On mouse release, gives the applet's operator list window the applet's current user list through
 * setUserList.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ReleaseActionListener extends MouseAdapter {
	private ChatPane applet;
	
	ReleaseActionListener(ChatPane applet) {
		super();
		this.applet = applet;
	}
	
	public final void mouseReleased(MouseEvent event) {
		applet.opListWindow.setUserList(applet.userList);
	}
}
