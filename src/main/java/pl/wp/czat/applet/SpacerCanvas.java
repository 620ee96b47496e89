package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;

/** Klasa pomocnicza do tworzenia przekładek. */

final class SpacerCanvas extends Canvas
{
	private int size;
	
	SpacerCanvas(Frame dlg, int s)
	{
		// Preferred and maximum size are both a size-by-size square, so a spacer pads along both
		// axes.
		size = s;
	}

	/** Metoda zwraca preferowany rozmiar.
	 * @return  preferowany obszar jako <code>Dimension</code>
	 */
	public Dimension getPreferredSize()
	{ return new Dimension(size, size); }

	/** Metoda zwraca maksymalny rozmiar.
	 * @return  maksymalny obszar jako <code>Dimension</code>
	 */
	public Dimension getMaximumSize()
	{ return new Dimension(size, size); }
}
