package pl.wp.czat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RetryActionListener implements ActionListener {
	private IrcConnection owner;

	RetryActionListener(IrcConnection owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		// Shows the result of sendMessage in the applet.
		owner.applet.showConnectPanel(owner.applet.shouldAutoLogin());
	}
}
