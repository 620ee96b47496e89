package pl.wp.czat.applet;

import java.applet.AppletContext;
import java.net.URL;

/**
 * Thread that waits for notifications and clears the pending
 * request data after each wake-up.
 */
public final class RequestWaiter extends Thread
{
	/**
	 * Applet context this object is attached to (if any).
	 */
	private AppletContext context = null;

	/** Set to <code>true</code> if the thread should keep running. */
	private volatile boolean running = true;

	/**
	 * Pending chat marker.
	 */
	private volatile ChatMarker pending = null;

	/**
	 * URL of the pending request.
	 */
	private volatile URL pendingUrl;

	/**
	 * Creates new <code>RequestWaiter</code> object with
	 * <code>ChatApplet</code>'s <code>context</code>.
	 *
	 * @param l_context <code>ChatApplet</code>'s <code>context</code>
	 * @see #context
	 */
	public RequestWaiter(AppletContext l_context)
	{
		// Keep the applet's context; this thread's loop never reads it.
		context = l_context;
	}

	/**
	 * Thread run method. Waits for notifications until stopped.
	 */
	public final void run()
	{
		while (running)
		{
			try
			{
				synchronized(this)
				{
					// Each notify wakes this wait, after which the pending marker and URL are
					// cleared under the same lock that notify holds. The flag is read again under
					// that lock, so a stopThread just before this wait is not missed.
					if (running)
						wait();
					pending = null;
					pendingUrl = null;
				}
			}
			catch (InterruptedException e) { ; }
		}
	}

	/**
	 * Stops the thread.
	 */
	public final synchronized void stopThread()
	{
		// Clear the flag before notify so the woken loop sees false and exits.
		running = false;
		notify();
	}
	
}
