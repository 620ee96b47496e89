/*
 * Stores images keyed by nick in a hashtable, logs a lookup that finds nothing, and can flush
 * every stored image at once.
 */
package pl.wp.czat.applet;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ImageCache {
	private Hashtable images;

	public ImageCache() {
		images = new Hashtable();
	}

	public final void put(String nick, Image i) {
		// A repeated nick replaces the earlier image.
		images.put(nick, i);
	}

	public final Image get(String nick) {

		Image obj = (Image) images.get(nick);
		if (obj == null) {
			// A miss is only logged, so the caller still receives null.
			ChatApplet.logException(new Throwable("Próba pobrania nie istniejącego przycisku " + nick));
		}
		return obj;
	}

	public final void flushAll() {
		for (Enumeration e = images.elements(); e.hasMoreElements();) {
			((Image) e.nextElement()).flush();
		}
	}
}
