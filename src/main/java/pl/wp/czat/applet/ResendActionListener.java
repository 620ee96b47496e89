/*
 * Reopens the applet's login panel when its action fires, passing the applet's auto-login answer
 * as the panel's flag.
 */
package pl.wp.czat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResendActionListener implements ActionListener {
	private IrcConnection owner;

	ResendActionListener(IrcConnection owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		// Shows the login panel again.
		owner.applet.showConnectPanel(owner.applet.shouldAutoLogin());
	}

}
