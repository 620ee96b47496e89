package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter
{
	private PasswordDialog dialog;
	WindowCloseListener(PasswordDialog p_dialog)
	{
		super();
		dialog = p_dialog;
	}
	/**
	 * Closing the window from the title bar disposes the dialog.
	 */
	public final void windowClosing(WindowEvent e)
		{ dialog.dispose(); }
}
