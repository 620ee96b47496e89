package pl.wp.czat.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener2 extends WindowAdapter
{
	
	WindowCloseListener2(FriendsWindow friendsWindow)
	{
		window = friendsWindow;
	}
	
	@Override
	public final void windowClosing(WindowEvent event)
	{
		// Title-bar closing goes through close(), so unregister runs before dispose.
		window.close();
	}
	
	private FriendsWindow window;
}
