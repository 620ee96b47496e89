/*
 * Draws a progress bar with a centred label strip on top and a 2 px border. start sets the maximum
 * and the label and resets progress, and setProgress converts a count to a percentage and
 * repaints. Each paint builds a new off-screen buffer, fills the bar and draws the percentage
 * twice so the text reads in both colours. The buffer is then copied below the label.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

public final class ProgressBarCanvas extends Canvas {

	private Color barColor;
	private Color backColor;

	private Image buffer;
	private Graphics bufferGraphics;
	private float percent;
	private int maximum;
	private int width;
	private int height;
	private String label;


	public final void start(int proposedMaximum, String text) {
		this.maximum = proposedMaximum;
		this.percent = 0;
		label = text;
	}

	public final void setProgress(int i) {
		// Float division: maximum 200 and i 50 give 25.0. A maximum of 0 throws nothing, and a
		// positive i gives infinity, which paint clamps to 100.
		this.percent = 100f * i / this.maximum;
		repaint();
	}

	public final void paint(Graphics g) {
		final FontMetrics f = g.getFontMetrics();
		final int labelHeight = f.getHeight() + 1;
		width = getSize().width;
		height = getSize().height;

		// The buffer excludes a 2 px border on each side and the label strip of height labelHeight.
		buffer = createImage(width - 4, height - 4 - labelHeight);
		bufferGraphics = buffer.getGraphics();
		final int w = buffer.getWidth(this);
		final int h = buffer.getHeight(this);

		bufferGraphics.setColor(this.backColor);
		bufferGraphics.fillRect(0, 0, w, h);

		// Caps overshoot so the bar never draws wider than the buffer.
		if (this.percent >= 100) this.percent = 100;

		bufferGraphics.setColor(barColor);
		// The bar takes percent hundredths of w, so with w 250 each percent is 2.5 px.
		bufferGraphics.fillRect(0, 0, (int) (this.percent * w / 100), h);

		// The percentage is drawn in bar colour over the whole buffer, then clipped to the filled
		// part and drawn again in back colour. The digits therefore switch colour where the bar
		// ends.
		bufferGraphics.drawString(Integer.toString((int) percent) + "%", w / 2 - 8, h / 2 + 5);
		bufferGraphics.clipRect(0, 0, (int) (this.percent * w / 100), h);
		bufferGraphics.setColor(backColor);
		bufferGraphics.drawString(Integer.toString((int) percent) + "%", w / 2 - 8, h / 2 + 5);

		g.setColor(backColor);
		// The x expression reduces to 0, because width was just read from getSize.
		g.draw3DRect(this.getSize().width / 2 - width / 2, 0, width - 1, height - 1, false);
		g.setColor(backColor);
		g.fillRect(0, 0, width, labelHeight);
		g.setColor(barColor);
		// Centres the label horizontally in the strip: label 60 px wide in 200 px starts at 70.
		final int labelX = (width - f.stringWidth(label)) / 2;
		g.drawString(label, labelX, f.getMaxAscent());

		// The offset skips the 2 px border and the label strip above the bar.
		g.drawImage(buffer, 0 + 2, labelHeight + 2, this);

	}


	/**
	 * Paints directly without the default background clear.
	 */
	public final void update(Graphics g) {
		paint(g);
	}
}
