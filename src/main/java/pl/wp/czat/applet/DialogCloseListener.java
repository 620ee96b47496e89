/*
 * Handles the close box of a ColorPickerDialog by clearing the applet's colorDialog field, so it
 * no longer refers to the dialog, and then disposing the dialog.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener
    extends WindowAdapter {
    private ColorPickerDialog dialog;

    DialogCloseListener(ColorPickerDialog thisDialog) {
        dialog = thisDialog;
    }

    public final void windowClosing(WindowEvent event) {
        ColorPickerDialog dialog;
        (dialog = this.dialog).owner.app.colorDialog = null;
        dialog.dispose();
    }
}
