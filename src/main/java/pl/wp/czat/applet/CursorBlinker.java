package pl.wp.czat.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public final class CursorBlinker extends Thread
{
	private boolean blinking;
	private boolean drawn;
	private boolean running = true;
	private long blinkDelay;
	private Graphics graphics;
	private int cursorX;
	private Rectangle bounds;

	/** Referencja do apletu. */
	private ChatApplet applet = null;

	/**
	 *  Kolor używany przy efekcie XOR w metodzie drawCursor.
	 */
	private Color xorColor;

	/** Zatrzymuje migotanie kursora. */
	public final void stopBlinking()
	{
		running = false;
		bounds = null;
		if (graphics != null)
			graphics.dispose();
		graphics = null;
	}

	/** Tworzy migotacz wychodząc z danego obiektu grafiki. */
	public CursorBlinker(Graphics g, ChatApplet applet)
	{
		this.applet = applet;
		drawn = false;
		xorColor = Color.black;
		graphics = g;
		blinking = false;
		// 500 ms per toggle gives one full on/off blink each second.
		blinkDelay = 500;
		cursorX = 0;

		if (ChatConfig.debugFlag)
			setName("MyCursor");
	}

	/* Ustawia flagę zatrzymania, aby następne wyjście z pętli run()
		zakończyło ten wątek. */
	public final void finalize()
		{running = false;}

	/** Włącza lub wyłącza nakładanie kursora; dorysowuje go, jeśli nie jest narysowany. */
	public final void setPaused(boolean paused)
	{
		blinking = !paused;
		if (!drawn)
			drawCursor();
	}

	
	/** Zmazuje kursor, jeśli żadna metoda go nie zmazała. */
	public final void eraseCursor()
	{
		if (drawn)
			drawCursor();
	}
	
	/** Ustawia współrzędne migającego kursora. */
	public final void setBounds(Rectangle b)
	{
		bounds = new Rectangle(b);
		cursorX = b.x;
	}

	/** Ustawia kolory do nałożania kursora. */
	public final void setColors(Color foreground, Color background)
	{
		xorColor = foreground;
		graphics.setColor(background);
	}

	public final void run()
	{
		blinking = true;
		// The loop ends only after a sleep, once chat is disabled or stopBlinking has cleared
		// running.
		do
		{
			if (blinking) drawCursor();
			try
			{
				Thread.currentThread().sleep(blinkDelay);
			}
			catch (InterruptedException e)
			{
				applet.debugLog("[Cursor] thread interrupted " + e);
			}
		}
		while (applet.settings.chatEnabledFlag && running);
	}
	
	/* Rysuje kursor na ekranie. */
	private final void drawCursor()
	{
		// After stopBlinking clears graphics and bounds, the resulting NullPointerException is
		// swallowed, so drawing quietly does nothing.
		try
		{
		// Drawing the same XOR line twice restores the pixels, so every call toggles the cursor
		// and drawn tracks its visibility.
		graphics.setXORMode(xorColor);
		graphics.drawLine(cursorX, bounds.y, cursorX, bounds.y + bounds.height - 1);
		graphics.setPaintMode();
		drawn = !drawn;
		}
		catch (NullPointerException e)
		{
			;
		}
	}
}
