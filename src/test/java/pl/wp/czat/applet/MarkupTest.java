/*
 * Checks FormattedText, built from a markup capacity, a font list and a default size. Styles are
 * set over character ranges, and getMarkup turns them back into tags. A tag is written only where
 * a style changes, and styles outside the default are kept. Overflowing the capacity refuses the
 * change, and applyMarkupTags turns typed tags into style.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** FormattedText: the markup the composer sends (J8) and its history rebuilds. */
public class MarkupTest {
    /**
     * Index 0 is the default font, so it gives no tag; index 1 shows as font="Arial".
     */
    private static final String[] FONTS = { "Times New Roman", "Arial" };

    @Test
    public void tagsOnlyWhereTheStyleLeavesTheDefault() {
        FormattedText t = new FormattedText(300, FONTS, 12);
        t.setText("abcdef");
        t.setBoldRange(1, 3);
        t.setItalicRange(2, 4);
        t.setColorRange(3, 5, 8);
        t.setSizeRange(4, 6, 14);
        t.setFontRange(5, 6, 1);
        t.setColorRange(0, 1, 4);    // the default colour, font and size give no tag
        t.setSizeRange(0, 1, 12);
        t.setFontRange(0, 1, 0);
        // Bold covers b and c, and italic covers c and d, each closed by its end tag. Colour 8
        // covers d and e; at f the colour returns to 4, and that return is written as an explicit
        // kolor4 tag, not a close. Size 14 covers e and f, and Arial starts at f, so neither is
        // closed at the end.
        assertEquals("a<b>b<i>c</b><color=\"kolor8\">d</i><size=\"14\">e<color=\"kolor4\"><font=\"Arial\">f", t.getMarkup());
    }

    @Test
    public void sizesOutsideNineToFifteenFallBackToTheDefault() {
        FormattedText t = new FormattedText(300, FONTS, 12);
        t.setText("ab");
        // 20 is above and 8 below the accepted 9 to 15, so both count as the default 12 and give
        // no tag.
        t.setSizeRange(0, 1, 20);
        t.setSizeRange(1, 2, 8);
        assertEquals("ab", t.getMarkup());
    }

    @Test
    public void markupLongerThanTheCapacityIsRefused() {
        FormattedText t = new FormattedText(10, FONTS, 12);
        t.setText("abcdefghij");
        // The ten characters already fill the capacity of 10, so adding the bold tags is refused,
        // false is returned, and the text stays unstyled.
        assertFalse(t.setBoldRange(0, 1));
        assertFalse(t.insertStyled('k', 10));
        assertEquals("abcdefghij", t.getMarkup());
    }

    @Test
    public void typedTagsBecomeStyle() {
        FormattedText t = new FormattedText(300, FONTS, 12);
        t.setText("x<b>ab</b>c<color=\"kolor3\">d<size=\"99\">e");
        // Tags are stripped from the text into style. The size of 99 is out of range and simply
        // dropped, and the colour runs to the end with no closing tag.
        t.applyMarkupTags();
        assertEquals("xabcde", t.getText());
        assertEquals("x<b>ab</b>c<color=\"kolor3\">de", t.getMarkup());
    }
}
