package pl.wp.czat.applet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FocusActionListener implements ActionListener {

	private IrcConnection owner;

	FocusActionListener(IrcConnection owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent evt) {
		// Re-enables the input.
		owner.applet.setInputEnabled(true);
	}
}
