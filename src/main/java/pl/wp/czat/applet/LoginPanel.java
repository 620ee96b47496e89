/*
 * Builds a login form with a nick field, a password row hidden at first, and OK and cancel image
 * buttons. The panel listens to its own fields and buttons: Enter in either field or a release on
 * OK calls startConnection, and a release on cancel calls refreshChat. buildLayout creates every
 * field and button, so it must run before any getter, setter or mode change.
 */
package pl.wp.czat.applet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class LoginPanel extends Panel implements KeyListener, MouseListener {
	private TextField passwordField;
	private TextField nickField;
	private ChatApplet app;
	private ToggleImageButton okButton;
	private ToggleImageButton cancelButton;
	private Label passwordLabel;

	/**
	 * Creates no components; until buildLayout runs, the field references stay null.
	 */
	LoginPanel(ChatApplet applet) {
		this.app = applet;
	}


	/**
	 * Normalises the nick in place: "  jan kowalski " becomes "jan_kowalski", is written back into
	 * the field and returned.
	 */
	public final String getNick() {
		if (this.nickField.getText() == null) return null;
		String nick = this.nickField.getText().trim();
		nick = nick.replace(' ', '_');
		this.nickField.setText(nick);
		return this.nickField.getText();
	}


	public final String getPassword() {
		return passwordField.getText();
	}


	public final void setNick(String s) {
		nickField.setText(s);
	}

	public final void setPassword(String s) {
		passwordField.setText(s);
	}


	/**
	 * validate lays the panel out again so that showing or hiding the row takes effect.
	 */
	public final void setPasswordVisible(boolean b) {
		this.passwordField.setVisible(b);
		this.passwordLabel.setVisible(b);
		validate();
	}

	public final void setPasswordMode(boolean b) {
		// The password is cleared both when the row is shown and when it is hidden.
		this.passwordField.setText(null);
		if (b) {
			setPasswordVisible(true);
			// Focus is requested only after the field is made visible.
			passwordField.requestFocus();
		} else {
			setPasswordVisible(false);
		}
	}

	public final void mouseClicked(MouseEvent evt) {

	}

	public final void mouseEntered(MouseEvent evt) {

	}

	public final void mouseExited(MouseEvent evt) {

	}

	public final void mousePressed(MouseEvent evt) {

	}

	/**
	 * Buttons act on release rather than click, and are told apart by identity against the stored
	 * references.
	 */
	public final void mouseReleased(MouseEvent evt) {
		Object source = evt.getSource();
		if (source == okButton) {
			app.startConnection();
		} else if (source == cancelButton) {
			app.refreshChat();
		}
	}

	public final void keyReleased(KeyEvent evt) {

	}


	public final void keyTyped(KeyEvent evt) {

	}


	public final void keyPressed(KeyEvent evt) {
		// Fires from both fields, since buildLayout registers this panel as key listener on each.
		if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
			app.startConnection();
		}
	}


	/**
	 * Lays out a grid: nick on row 0 and password on row 1, each label in column 0 and each field
	 * spanning columns 1 to 4. The buttons sit on row 3 at columns 1 to 2 and 3 to 4, so row 2
	 * stays empty. One constraints object is reused, so each field set here carries over to later
	 * components unless overwritten.
	 */
	public final void buildLayout() {
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		Label nickLabel = new Label("Nick:");
		layout.setConstraints(nickLabel, constraints);
		add(nickLabel);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 4;
		nickField = new TextField("", 20);
		nickField.addKeyListener(this);
		layout.setConstraints(nickField, constraints);
		add(nickField);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		passwordLabel = new Label("Hasło:");
		layout.setConstraints(passwordLabel, constraints);
		add(passwordLabel);
		// The password label and field start hidden; setPasswordMode(true) shows them.
		passwordLabel.setVisible(false);
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 4;
		passwordField = new TextField("", 20);
		passwordField.setEchoChar('*');
		passwordField.addKeyListener(this);
		layout.setConstraints(passwordField, constraints);
		add(passwordField);
		passwordField.setVisible(false);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		// These insets stay set for the cancel button too, since the constraints object is not
		// reset.
		constraints.insets = new Insets(10, 4, 0, 0);
		okButton = new ToggleImageButton(app.imageStore.get("ok.gif"), app.imageStore.get("ok2.gif"), app, false);
		okButton.addMouseListener(this);
		layout.setConstraints(okButton, constraints);
		add(okButton);
		constraints.gridx = 3;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		cancelButton = new ToggleImageButton(app.imageStore.get("anuluj.gif"), app.imageStore.get("anuluj2.gif"), app, false);
		cancelButton.addMouseListener(this);
		layout.setConstraints(cancelButton, constraints);
		add(cancelButton);
	}

}
