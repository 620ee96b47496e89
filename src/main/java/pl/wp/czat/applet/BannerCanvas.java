/*
 * A fixed-size canvas that paints the applet's sideImage through ChatPane.drawImage, reading the
 * field on every paint so a replaced image shows on the next repaint.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

final class BannerCanvas extends Canvas {
	private Dimension size;
	private ChatPane applet;
	
	BannerCanvas(ChatPane applet, Dimension size) {
		super();
		this.applet = applet;
		this.size = size;
	}
	
	public final Dimension getPreferredSize() {
		return size;
	}
	
	public final Dimension getMinimumSize() {
		return size;
	}
	
	public final Dimension getMaximumSize() {
		return size;
	}
	
	/**
	 * Calls paint directly, skipping Canvas.update's background clear before each redraw.
	 */
	public final void update(Graphics graphics) {
		paint(graphics);
	}
	
	public final void paint(Graphics graphics) {
		ChatPane.drawImage(graphics, this, applet.sideImage);
	}
}
