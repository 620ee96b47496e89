/*
 * A fixed-size canvas that paints the image given at construction through ChatPane.drawImage. It
 * reports that size as its preferred, minimum and maximum size.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

final class LogoCanvas extends Canvas {
	private Dimension size;
	private Image image;
	private ChatPane applet;
	
	LogoCanvas(ChatPane applet, Dimension size, Image image) {
		super();
		this.applet = applet;
		this.size = size;
		this.image = image;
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
	 * Calls paint directly, so the old content is drawn over without the background clear that
	 * Canvas.update would do.
	 */
	public final void update(Graphics graphics) {
		paint(graphics);
	}
	
	public final void paint(Graphics graphics) {
		ChatPane.drawImage(graphics, this, image);
	}
}
