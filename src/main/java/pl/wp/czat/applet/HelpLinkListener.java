/*
 * On a mouse click, opens ChatConfig.telechatUrl in a new browser window through the applet
 * context.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HelpLinkListener extends MouseAdapter {
	private ChatPane applet;
	
	HelpLinkListener(ChatPane applet) {
		super();
		this.applet = applet;
	}

	public final void mouseClicked(MouseEvent event) {
		applet.appletContext.showDocument(ChatConfig.telechatUrl, "_blank");
	}
}
