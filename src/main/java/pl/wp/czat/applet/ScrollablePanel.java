/*
 * Pairs a chat canvas in the centre with a vertical scrollbar on the east. Scrollbar movement goes
 * through updateScroll, which turns the bar value into the canvas's first visible line. Appended
 * text is forwarded to the canvas, diacritics stripped only when the flag is set, and a resize
 * listener makes the canvas wrap again at the new width. dispose detaches the scrollbar and
 * disposes the canvas; after that appendText only logs.
 */
package pl.wp.czat.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public final class ScrollablePanel extends Panel implements AdjustmentListener {
	private ChatCanvas content;
	public ChatApplet app;
	public Scrollbar scrollBar;
	private int scrollBarWidth;
	private int viewHeight;
	private int viewWidth;
	/**
	 * The constructor overwrites this with false, so stripping stays off unless the field is
	 * changed later.
	 */
	private boolean stripDiacritics=true;


	/**
	 * Content is nulled after disposal; appendText checks for this and the other methods do not.
	 */
	public final void dispose() {
		scrollBar.removeAdjustmentListener(this);
		scrollBar=null;
		content.dispose();
		content=null;
	}

	
	public ScrollablePanel(String message, boolean alwaysScrollToEnd, ChatApplet applet, int width, int height, WindowInfo channel) {
		this.setLayout(new BorderLayout());
		this.stripDiacritics = false;

		this.scrollBarWidth = 16;
		// The scrollbar is assumed to be 16 px wide when sizing the canvas.
		this.viewWidth = width - scrollBarWidth;
		this.viewHeight = height;

		// The bar starts with value, visible amount and range all 0.
		this.scrollBar = new Scrollbar(Scrollbar.VERTICAL, 0, 0, 0, 0);
		this.scrollBar.addAdjustmentListener(this);

		this.content = new ChatCanvas(this, width - scrollBarWidth, height, applet, channel);

		add("Center", content);
		add("East", scrollBar);

		this.app = applet;
		if (message != null) appendText(message, false);

		// Registered last, so resizes during construction do not trigger relayout.
		addComponentListener(new ScrollPanelResizeListener(this));
	}


	public final Dimension getMinimumSize() {
		return new Dimension(50, 50);
	}


	public final Dimension getPreferredSize() {
		return new Dimension(viewWidth + scrollBarWidth, viewHeight);
	}

	// PUBLIC METHODS

	public final void adjustmentValueChanged(AdjustmentEvent evt) {
		updateScroll();
	}
	 
	/**
	 * Scales the bar maximum by the share of lines in view, so maximum 1000 with 20 of 200 lines
	 * gives 100. Zero total lines makes the integer division throw ArithmeticException.
	 */
	public final synchronized int computeVisibleAmount() {
		final int f = content.estimateLineCount();
		final int l = content.lineCount();
		return (scrollBar.getMaximum() * f) / l;
	}
	 

	public final synchronized void updateScroll() {
		final int sVal = scrollBar.getValue();
		// maxValue is the highest value the thumb can reach; val is clamped to it.
		final int maxValue = scrollBar.getMaximum() - scrollBar.getVisibleAmount();
		final int val = (sVal > maxValue) ? maxValue : sVal;

		// With nothing to scroll the bar is disabled, though a first line is still computed.
		scrollBar.setEnabled(maxValue != 0);
		int firstLine;
		if (maxValue != 0) {
			// At the end of the range the first line is the total minus the visible lines. For
			// example, 90 of maxValue 90 with 200 lines and 20 visible gives 200 - 20 = 180.
			if (maxValue == val) {
				firstLine = ((val * content.lineCount()) / (scrollBar.getMaximum() - scrollBar.getVisibleAmount())) - content.visibleLineCount();
			} else {
				// Elsewhere the line is proportional to the whole maximum: value 45 of maximum 100
				// with 200 lines gives 90.
				firstLine = (val * content.lineCount()) / scrollBar.getMaximum();
			}
		} else {
			firstLine = (val * content.lineCount()) / scrollBar.getMaximum();
		}

		content.setFirstLine(firstLine);
	}

	 
	public final synchronized void setSticky(boolean gluey) {
		// Passes insert mode to the canvas, which decides where new lines appear.
		content.setInsertMode(gluey);
	}


	public final synchronized void appendText(String message, boolean alwaysScrollToEnd) {
		if(content==null) {
			app.debugLog("[Kolor Obszar] dostalem tekst ale tc=null");
			return;
		}
		// Stripping happens here, before the text reaches the canvas, so stored lines never hold
		// the stripped characters.
		if (this.stripDiacritics) message = PolishTextUtils.stripPolishDiacritics(message);
		content.appendText(message, alwaysScrollToEnd);
	}

	 
	final synchronized void relayout() {
		// Subtracts the scrollbar's actual width, not the assumed 16, to get the canvas width.
		final int w = getSize().width - scrollBar.getSize().width;
		final int h = getSize().height;
		// A passing empty size would wrap every line at width 0, which drops their words.
		if (w > 0) content.relayout(w, h);
	}

	public final String[] getLines(int m) {
		// Delegates to the canvas, which renders its lines as HTML strings using m.
		return content.toHtmlLines(m);
	}
}
