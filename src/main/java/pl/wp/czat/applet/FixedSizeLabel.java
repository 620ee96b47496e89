/*
 * A label whose preferred and minimum sizes are always 128 by 16; the applet argument is not kept.
 */
package pl.wp.czat.applet;

import java.awt.Dimension;
import java.awt.Label;

final class FixedSizeLabel extends Label {
	
	FixedSizeLabel(ChatPane applet, String text) {
		super(text);
	}
	
	private static Dimension fixedSize() {
		return new Dimension(128, 16);
	}
	
	public final Dimension getPreferredSize() {
		return fixedSize();
	}
	
	public final Dimension getMinimumSize() {
		return fixedSize();
	}
}
