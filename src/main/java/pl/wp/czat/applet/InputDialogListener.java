/*
 * Connects a PasswordDialog to an IrcConnection for one channel. Pressing Enter or clicking the
 * button labelled OK reads the typed password and joins that channel with it. The button labelled
 * Anuluj asks the connection to rejoin instead. Either way the dialog is disposed and its
 * reference is set to null.
 */
package pl.wp.czat.applet;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class InputDialogListener implements ActionListener, KeyListener {
    private String channelName;

    private PasswordDialog passwordDialog;

    private IrcConnection ircConnection;

    public InputDialogListener(String name, IrcConnection connection, PasswordDialog dialog) {
        this.channelName = name;
        this.passwordDialog = dialog;
        this.ircConnection = connection;
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        // Only Enter acts here; keyReleased and keyTyped are empty, so each Enter press triggers
        // one join.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            String password = this.passwordDialog.getPassword();
            this.ircConnection.joinChannel(this.channelName, password);
            this.passwordDialog.dispose();
            this.passwordDialog = null;
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource() instanceof Button) {
            Button clickedButton = (Button) event.getSource();
            // Buttons are told apart by their exact label text, so a button with another label, or
            // a source that is not a Button, does nothing.
            if (clickedButton.getLabel().equals("OK")) {
                String password = this.passwordDialog.getPassword();
                this.ircConnection.joinChannel(this.channelName, password);
                this.passwordDialog.dispose();
                this.passwordDialog = null;
            } else if (clickedButton.getLabel().equals("Anuluj")) {
                this.ircConnection.requestRejoin();
                this.passwordDialog.dispose();
                this.passwordDialog = null;
            }
        }
    }
}
