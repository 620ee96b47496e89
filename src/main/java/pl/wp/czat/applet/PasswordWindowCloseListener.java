/*
 * Disposes the given dialog when its window is closed, without firing any OK listeners added to
 * it.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PasswordWindowCloseListener extends WindowAdapter
{
	private PasswordDialog dialog;
	PasswordWindowCloseListener(PasswordDialog p_dialog)
	{
		super();
		dialog = p_dialog;
	}
	public final void windowClosing(WindowEvent e)
		{ dialog.dispose(); }
}
