/*
 * Draws a fixed legend: a bold header and three indented rows whose colours are dark green, red
 * and black. The constructor sizes the canvas once from font metrics and reports that size as
 * preferred, minimum and maximum. Width is the widest of the header and the rows, each row
 * counting its 10 px indent, and height is the header plus three row heights and a 5 px gap, with
 * a 3 px margin on every side.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

final class LegendCanvas extends Canvas {
	private Font fontBold;
	private Dimension preferred;
	private Font font;
	private FontMetrics fm;
	private FontMetrics fmBold;
	private Color color;

	public LegendCanvas() {
		font = new Font(ChatConfig.fontName, Font.PLAIN, 11);
		fontBold = new Font(ChatConfig.fontName, Font.BOLD, 11);

		fm = getFontMetrics(font);
		fmBold = getFontMetrics(fontBold);
		color = new Color(0, 120, 0);
		int w = 0;

		w = fmBold.stringWidth("Legenda:");
		int w2 = 0;

		// Starts the running maximum at the header width; a non-positive width leaves it at 0.
		w2 = w > 0 ? w : w2;

		// The extra 10 matches the x + 10 indent the rows get in paint.
		w = fm.stringWidth("Osoba dostępna") + 10;
		w2 = w > w2 ? w : w2;

		w = fm.stringWidth("Osoba niedostępna") + 10;
		w2 = w > w2 ? w : w2;

		w = fm.stringWidth("Trwa sprawdzanie dostępności") + 10;
		w2 = w > w2 ? w : w2;

		// With a bold height of 14 and a plain height of 13 this gives 14 + 39 + 5 = 58.
		int h = fmBold.getHeight() + 3 * fm.getHeight() + 5;
		// Adding 6 leaves the 3 px margin on both sides that paint uses as its start x and y, so
		// the example height becomes 64.
		preferred = new Dimension(w2 + 6, h + 6);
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

	public final void paint(Graphics g) {
		g.setColor(Color.black);
		g.setFont(fontBold);

		// Nagłówek
		int x = 3, y = 3;
		// drawString takes the baseline, so the ascent is added to put the text's top at y.
		g.drawString("Legenda:", x, y + fmBold.getAscent());

		// Wiersze
		y += fmBold.getHeight() + 5;
		// The 5 px gap added to y matches the gap counted in the constructor's height.
		g.setFont(font);

		// Dark green for the first row, set before its text because each row changes colour.
		g.setColor(color);
		g.drawString("Osoba dostępna", x + 10, y + fm.getAscent());
		y += fm.getHeight();

		g.setColor(Color.red);
		g.drawString("Osoba niedostępna", x + 10, y + fm.getAscent());

		y += fm.getHeight();
		g.setColor(Color.black);
		g.drawString("Trwa sprawdzanie dostępności", x + 10, y + fm.getAscent());
	}
}
