/*
 * Disposes the dialog when its window is closed, then, if a listener is set, reports the dialog's
 * subject with a fixed sentinel label that differs from the button labels.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ChoiceDialogCloser extends WindowAdapter {
    
    private ChoiceDialog dialog;
    
    ChoiceDialogCloser(ChoiceDialog dialog) {
        this.dialog=dialog;
    }
    
    public final void windowClosing(WindowEvent e) {
        this.dialog.dispose();
        if (this.dialog.listener!=null)
            this.dialog.listener.respond(this.dialog.target,"____zamkniecie_okienka____");
    }
}
