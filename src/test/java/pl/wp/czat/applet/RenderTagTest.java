/*
 * Checks two private static helpers of ChatCanvas through reflection. convertTag turns one tag, in
 * angle or curly brackets, into the marker string that drawn text carries, or returns the text
 * unchanged when it is not a tag. parseColor turns such a marker back into a Color, so feeding it
 * convertTag's output ties each colour name to ChatConfig.colorPalette.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.lang.reflect.Method;

import org.junit.Test;

/** ChatCanvas.convertTag (the tags a line may hold) and parseColor (the colour table), J10. */
public class RenderTagTest {
    /**
     * getDeclaredMethod finds the private method that takes one String, and setAccessible lifts
     * the access check. invoke with a null receiver works only because both methods are static; a
     * renamed method fails with NoSuchMethodException.
     */
    private static Object call(String name, Object tag) throws Exception {
        Method m = ChatCanvas.class.getDeclaredMethod(name, String.class);
        m.setAccessible(true);
        return m.invoke(null, tag);
    }

    @Test
    public void tagsInEitherBracketAndCase() throws Exception {
        assertEquals("\0" + "9<4>", call("convertTag", "{b}"));
        assertEquals("\0" + "9<3>", call("convertTag", "</B>"));
        assertEquals("\0" + "9<7>", call("convertTag", "<n>"));
        assertEquals("\0" + "9<a#######Courier New>", call("convertTag", "{Font=\"Courier New\"}"));
        assertEquals("\0" + "9<2#######red>", call("convertTag", "<c=\"red\">"));
        // A bold tag that carries a value is not accepted as a tag, so it comes back as given.
        assertEquals("<b=\"1\">", call("convertTag", "<b=\"1\">"));      // B with a value: not a tag
        assertEquals("<smile-normal>", call("convertTag", "<smile-normal>"));
    }

    @Test
    public void sizesAreCheckedAndValuesNeeded() throws Exception {
        assertEquals("\0" + "9<b#######9>", call("convertTag", "<size=\"9\">"));
        // Size 9 is kept, but 16 comes back as 12, the same value the line test in
        // RenderIncomingTest gets for 40.
        assertEquals("\0" + "9<b#######12>", call("convertTag", "<size=\"16\">"));
        assertEquals("<size=\"x\">", call("convertTag", "<size=\"x\">"));
        assertEquals("<color=\"\">", call("convertTag", "<color=\"\">"));
        // A value without its closing quote is not a tag, so the text is returned as given.
        assertEquals("<color=\"kolor1>", call("convertTag", "<color=\"kolor1>"));
    }

    @Test
    public void thePickedPaletteColourIsTheDrawnOne() throws Exception {
        // The loop covers 1 to colorCount inclusive, so index 0 of the names and the palette is
        // never checked.
        for (int n = 1; n <= TextTags.colorCount; n++)
            assertEquals("kolor" + n, ChatConfig.colorPalette[n],
                    call("parseColor", call("convertTag", "<color=\"" + TextTags.colorNames[n] + "\">")));
        assertEquals(Color.blue, call("parseColor", call("convertTag", "{color=\"blue\"}")));
        // A palette name past the table yields colorPalette[4], the colour that untagged text is
        // drawn in.
        assertEquals(ChatConfig.colorPalette[4], call("parseColor", call("convertTag", "<color=\"kolor26\">")));
    }
}
