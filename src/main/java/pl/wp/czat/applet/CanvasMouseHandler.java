/*
 * Forwards each mouse press on an image canvas to the canvas's grid window, which selects the
 * image at the press coordinates.
 */
package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CanvasMouseHandler extends MouseAdapter {
	private ImageCanvas canvas;

	CanvasMouseHandler(ImageCanvas canvas) {
		super();
		this.canvas = canvas;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		canvas.handler.selectImage(e.getX(), e.getY());
	}

}
