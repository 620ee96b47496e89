/*
 * Loads images on its own background thread, which the constructor starts immediately. Callers
 * queue a nick and a path, with an optional observer, into three parallel vectors guarded by this
 * object's monitor. The run loop takes the head entry, loads the path relative to the applet code
 * base, waits on the applet's media tracker, stores the image in the applet cache under the nick
 * and notifies the observer. With nothing queued it sleeps three seconds, and it stops once the
 * chat-enabled setting turns false.
 */
package pl.wp.czat.applet;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Vector;

public final class ImageLoader extends Thread {
	private Vector nicks;
	private Vector urls;
	private Vector observers;
	private ChatApplet app;

	public ImageLoader(ChatApplet applet) {
		this.app = applet;
		nicks = new Vector();
		urls = new Vector();
		observers = new Vector();
		if (ChatConfig.debugFlag) {
			setName("LoadThread");
		}
		start();
	}

	 
	/**
	 * Each vector gets exactly one element per call so the three stay aligned by index.
	 */
	public final synchronized void queueImage(String nick, String url, ImageObserver observer) {
		urls.addElement(url);
		nicks.addElement(nick);
		observers.addElement(observer);
	}

	 
	public final synchronized void queueImage(String nick, String url) {
		urls.addElement(url);
		nicks.addElement(nick);
		// A null observer keeps the index alignment when the caller wants no callback.
		observers.addElement(null);
	}


	public final void run() {
		final URL base = app.getCodeBase();
		while (app.settings.chatEnabledFlag) {
			String url = null;
			String nick = null;
			ImageObserver observer = null;
			Image img = null;
			// The head of all three vectors is read and removed under the same lock as queueImage,
			// so a concurrent enqueue cannot shift one vector and not the others.
			synchronized (this) {
				if (!urls.isEmpty()) {
					url = (String) urls.firstElement();
					nick = (String) nicks.firstElement();
					observer = (ImageObserver) observers.firstElement();

					urls.removeElementAt(0);
					nicks.removeElementAt(0);
					observers.removeElementAt(0);
				}
			}

			if (url != null) {
				img = app.getImage(base, url);
				app.mediaTracker.addImage(img, 0);

				try {
					// waitForAll waits for every image ever added to the tracker under any ID, not
					// only the one just added.
					app.mediaTracker.waitForAll();
				} catch (InterruptedException e) {
					app.debugLog("Wyjatek: " + nick + " " + e.getMessage());
					app.logException(e);
					if (observer != null) observer.imageUpdate(img, ImageObserver.ERROR, 0, 0, 0, 0);
				}

				app.cacheImage(nick, img);

				if (observer != null) {
					// Reports the loaded size with ALLBITS, passing the image's own width and
					// height.
					observer.imageUpdate(img, ImageObserver.WIDTH | ImageObserver.HEIGHT | ImageObserver.ALLBITS, 0, 0, img.getWidth(null), img.getHeight(null));
				}

			} else {
				try {
					// Polls the queue every 3000 ms; an interrupt only ends the sleep early.
					sleep(3000);
				} catch (InterruptedException ie) {

				}
			}
		}
	}

}
