/*
 * Whenever the component it listens to is clicked, opens the URL given at construction in a new
 * browser window through the applet context.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

final class UrlClickListener extends MouseAdapter {
	private URL url;
	private ChatPane applet;
	
	UrlClickListener(ChatPane applet, URL url) {
		super();
		this.applet = applet;
		this.url = url;
	}
	
	public final void mouseClicked(MouseEvent event) {
		applet.appletContext.showDocument(url, "_blank");
	}
}
