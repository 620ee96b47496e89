/*
 * Closes the given FriendsWindow through close() when the frame is closed, so the applet reference
 * is cleared too.
 */
package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FriendsWindowCloser extends WindowAdapter
{
	
	FriendsWindowCloser(FriendsWindow friendsWindow)
	{
		window = friendsWindow;
	}
	
	@Override
	public final void windowClosing(WindowEvent event)
	{
		window.close();
	}
	
	private FriendsWindow window;
}
