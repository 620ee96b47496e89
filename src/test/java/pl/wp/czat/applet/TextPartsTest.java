/*
 * Exercises small AWT parts and PolishTextUtils directly, with no applet or server. The painting
 * checks pass as long as paint returns without throwing. The other checks compare sizes, bounds,
 * pressed state or stripped text.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Small drawn parts and text helpers: the label, the progress bar, the once-placed panel, the
 * image button and the diacritics stripper of the text view.
 */
public class TextPartsTest {
    /**
     * JUnit builds a fresh instance for each test, so each test paints into its own 300 by 100 RGB
     * image.
     */
    private final Graphics g = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB).getGraphics();

    @Test
    public void aLabelMeasuresBeforeItIsShownAndPaintsAfterClearText() {
        LabelCanvas label = new LabelCanvas("Ala ma kota", 0, 12, 0, 0, Color.black, Color.white, 0, 10, 0, 0);
        // The label is measured with no peer or parent, so it must size itself from its own font.
        Dimension before = label.getPreferredSize();
        assertTrue(before.toString(), before.width > 10 && before.height > 5);
        label.clearText();
        // Painting after clearText must work with no text at all.
        label.paint(g);
        label.setText("Ola");
        label.paint(g);
        // The shorter text gives a narrower preferred width than the first text.
        assertTrue(label.getPreferredSize().width < before.width);
    }

    @Test
    public void theProgressBarPaintsAtItsSize() {
        Frame frame = new Frame();
        try {
            ProgressBarCanvas bar = new ProgressBarCanvas();
            // The frame gives the bar a parent, and addNotify creates the peers. dispose in
            // finally frees them even if painting throws.
            frame.add(bar);
            frame.addNotify();
            bar.setSize(250, 60);
            bar.start(120, "Chwileczkę, wczytuję obrazki...");
            bar.setProgress(30);
            bar.paint(g);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void thePanelTakesItsFirstBoundsInEitherForm() {
        OnceLayoutPanel panel = new OnceLayoutPanel();
        panel.setBounds(new Rectangle(5, 6, 70, 80));
        // The later int form is ignored: only the first bounds are kept, in whichever form they
        // were given.
        panel.setBounds(1, 2, 3, 4);
        assertEquals(new Rectangle(5, 6, 70, 80), panel.getBounds());
    }

    @Test
    public void aToggleButtonSetPressedShowsPressedAndTheNextClickReleasesIt() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        ToggleImageButton button = new ToggleImageButton(image, image, null, true);
        button.setPressed(true);
        assertTrue(button.isPressed());
        // A press and release after setPressed(true) toggle the button off, as a click would.
        button.onPress();
        button.onRelease();
        assertFalse(button.isPressed());
    }

    @Test
    public void threeByteCharactersAreDroppedWithoutShiftingTheRest() {
        // The quotes and the euro sign are removed outright, while Ż, ó and ł become Z, o and l.
        // The space before the euro sign remains.
        assertEquals("Zolw kosztuje 5 ", PolishTextUtils.stripPolishDiacritics("\u201e\u017b\u00f3\u0142w\u201d kosztuje 5 \u20ac"));
    }
}
