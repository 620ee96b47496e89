package pl.wp.czat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FocusActionListener implements ActionListener {

	private IrcConnection owner;

	FocusActionListener(IrcConnection owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent evt) {
		// Shows the login panel again, with the password field.
		owner.applet.showConnectPanel(true);
	}
}
