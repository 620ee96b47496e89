/*
 * Relays each resize of a scrollable panel to its relayout, so the content wraps again at the new
 * width.
 */
package pl.wp.czat.applet;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ScrollPanelResizeListener extends ComponentAdapter {
	private ScrollablePanel panel;

	ScrollPanelResizeListener(ScrollablePanel panel) {
		super();
		this.panel = panel;
	}

	public final void componentResized(ComponentEvent e) {
		panel.relayout();
	}

}
