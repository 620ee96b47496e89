/*
 * Shows one image at its natural size and forwards mouse presses to the owning grid window through
 * a mouse handler.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

final class ImageCanvas extends Canvas {
	ImageGridWindow handler;
	private Dimension preferred;
	private Image image;

	public ImageCanvas(ImageGridWindow imageGridWindow, Image image) {
		this.preferred = new Dimension(0, 0);
		this.image = image;
		this.handler = imageGridWindow;
		// The handler reads the public handler field set just above, so that field must be
		// assigned first.
		addMouseListener(new CanvasMouseHandler(this));
		int w = 0;
		int h = 0;
		// getWidth and getHeight return -1 while the size is not yet known, so the size falls back
		// to 0 by 0; a null image also gives 0 by 0.
		if (image != null) {
			w = image.getWidth(null);
			h = image.getHeight(null);
			if (w < 0)
				w = 0;
			if (h < 0)
				h = 0;
		}
		// The size is fixed here and never recomputed, so an image still loading keeps the canvas
		// at its fallback size.
		preferred = new Dimension(w, h);
	}

	public final Dimension getPreferredSize() {
		return preferred;
	}

	public final Dimension getMinimumSize() {
		return preferred;
	}

	public final Dimension getMaximumSize() {
		return preferred;
	}

	/**
	 * Paints straight over the old contents without the default background clear.
	 */
	public final void update(Graphics g) {
		paint(g);
	}

	public final void paint(Graphics g) {
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}

}
