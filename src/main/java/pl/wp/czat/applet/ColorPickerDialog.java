/*
 * Opens a fixed-size window holding a ColorGridCanvas and a cancel button, and shows itself from
 * its constructor. Choosing a color, releasing the mouse on the cancel button, or closing the
 * window disposes it. Each of these paths sets the applet's colorDialog field back to null.
 */
package pl.wp.czat.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class ColorPickerDialog
    extends Frame
    implements ActionListener, MouseListener {
    ChatPane owner;
    /**
     * Returned by getPreferredSize, so pack makes every dialog 130 by 180 pixels.
     */
    private final static Dimension preferredSize = new Dimension(130, 180);

    public ColorPickerDialog(ChatPane ownerOfDialog) {
        owner = ownerOfDialog;
        setLocation(400, 300);
        setResizable(false);
        setLayout(new BorderLayout());
        setIconImage(ownerOfDialog.app.imageStore.get("wplogo.gif"));
        setTitle("Kolor");

        // The dialog is the button's mouse listener, so a release on the button runs
        // mouseReleased.
        ToggleImageButton cancelButton;
        (cancelButton = new ToggleImageButton(ownerOfDialog.app.imageStore.get("anuluj.gif"),
                                              ownerOfDialog.app.
                                              imageStore.get("anuluj2.gif"),
                                              ownerOfDialog.app,
                                              false)).addMouseListener(this);

        Panel buttonsPanel;
        (buttonsPanel = new Panel()).setBackground(ChatConfig.textBgColor);
        buttonsPanel.setLayout(new FlowLayout());
        buttonsPanel.add(cancelButton);
        add("Center", new ColorGridCanvas(ownerOfDialog, this));
        add("South", buttonsPanel);
        // The close box goes through DialogCloseListener, which clears colorDialog and disposes
        // the dialog.
        addWindowListener(new DialogCloseListener(this));
        pack();
        setVisible(true);
    }

    public final Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Closes the same way as mouseReleased and returns focus to the chat input line.
     */
    public final void actionPerformed(ActionEvent event) {
        owner.app.colorDialog = null;
        dispose();
        owner.input.requestFocus();
    }

    public final void mouseClicked(MouseEvent event) {
    }

    public final void mouseEntered(MouseEvent event) {
    }

    public final void mouseExited(MouseEvent event) {
    }

    public final void mousePressed(MouseEvent event) {
    }

    /**
     * Any mouse release on the cancel button closes the dialog without choosing a color.
     */
    public final void mouseReleased(MouseEvent event) {
        owner.app.colorDialog = null;
        dispose();
        owner.input.requestFocus();
    }
}
