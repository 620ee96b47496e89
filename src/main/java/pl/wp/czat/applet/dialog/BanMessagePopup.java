/*
 * Shows a modal notice with one or more text lines and a single OK button, and asks the applet to
 * refresh the chat once the notice is dismissed. Callers fill the lines through showMessages,
 * which rebuilds the content panel. OK runs onConfirm and closing the window runs
 * BanMessageWindowListener, and both call forceRefreshChat.
 */
package pl.wp.czat.applet.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

import pl.wp.czat.applet.ChatApplet;

public final class BanMessagePopup extends PopupBox {

	private String[] messages;

	/**
	 * Each message becomes a centered label in its own grid row, the i-th entry in row i, so the
	 * lines stack top to bottom. An empty array leaves the panel blank, and pack resizes the
	 * dialog to fit the new rows.
	 */
	public final void showMessages(String[] messages) {
		this.messages = messages;

		contentPanel.removeAll();
		contentPanel.setLayout(new GridBagLayout());

		int i = 0;
		for (String msg : messages) {
			Label label = new Label();
			label.setAlignment(Label.CENTER);
			label.setText(msg);

			contentPanel.add(label,
					new GridBagConstraints(0, i, 1, 1, 0, 0,
							GridBagConstraints.PAGE_START, GridBagConstraints.NONE,
							new Insets(2, 2, 2, 2), 0, 0));

			i++;
		}
		pack();
	}

	public BanMessagePopup(ChatApplet applet, Frame frame, String title) {
		super(applet, null, title, null);
		ChatApplet.verboseLog("ENTERING BanMessagePopup.constructor");
	}

	/**
	 * This runs inside the PopupBox constructor, before this class's own constructor body.
	 */
	@Override
	protected final void create() {
		ChatApplet.verboseLog("ENTERING BanMessagePopup.create");
		super.create();
		ChatApplet.verboseLog("ENTERING BanMessagePopup.create after super");
		addWindowListener(new BanMessageWindowListener(this));
		pack();
	}

	@Override
	protected final boolean hasCancelButton() {
		return false;
	}

	@Override
	protected final String[] getButtonImages() {
		return new String[] { "ok.gif", "ok2.gif" };
	}

	@Override
	protected final Object getResult() {
		return true;
	}

	/**
	 * Blocks while the modal dialog is shown, then returns true whichever action ended it.
	 */
	@Override
	public final Object showAndGetResult() {
		super.setVisible(true);
		return true;
	}

	@Override
	protected final boolean validate(boolean error) {
		return true;
	}

	@Override
	protected final void onConfirm() {
		applet.forceRefreshChat();
	}
}
