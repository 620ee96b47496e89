/*
 * Checks the send filters one by one, without a session: FloodGuard's rate test and warning
 * rotation, MessageHistory's repeat test and rotation, KeywordFilter's word matching and
 * TokenFilter's picture-tag count. Each case builds its filter fresh, but the ChatConfig settings
 * it depends on are static fields that each test assigns before building.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/** The rules of the client-side send filters and of their warning rotation (J22). */
public class FilterRulesTest {
    /** A flood guard that recorded messages of that length at those times (ms). */
    private static FloodGuard sent(int length, long... times) throws Exception {
        // Each record appends a timestamp for the message; the loop then overwrites that last
        // entry with the wanted time, so the guard sees exact spacings without the test sleeping.
        FloodGuard guard = new FloodGuard();
        Vector stamps = (Vector) AppletSession.get(guard, "timestamps");
        for (long t : times) {
            guard.record(new String(new char[length]));
            stamps.set(stamps.size() - 1, new Date(t));
        }
        return guard;
    }

    @Test
    public void floodIsMoreThanOneAndAHalfMessagesOrTwentyCharactersASecondOverTheLastFive() throws Exception {
        assertFalse("two messages are too few to judge", sent(1, 0, 10).isFlooding());
        assertTrue(sent(1, 0, 600, 1200).isFlooding());
        // Three messages over two seconds are 1.5 a second, and 3 × 10 characters over 2 s are 15
        // a second, so nothing is exceeded; with 14 characters the same three give 42 over 2 s, 21
        // a second.
        assertFalse("1.5 a second is allowed", sent(10, 0, 1000, 2000).isFlooding());
        assertTrue("21 characters a second", sent(14, 0, 1000, 2000).isFlooding());
        // Six samples are recorded, so the one at 0 ms drops out and the remaining five lie within
        // 400 ms.
        assertTrue("the first of six is forgotten", sent(1, 0, 9000, 9100, 9200, 9300, 9400).isFlooding());
    }

    @Test
    public void theWarningsRotateAndAFinishedCycleStartsTheCountAfresh() throws Exception {
        // These are static settings, so they stay changed for any later test in the same JVM.
        ChatConfig.floodLevel = 0;
        ChatConfig.clutterWarnings = new String[] { ", raz.", null, ", trzy." };
        FloodGuard guard = sent(1, 0, 100, 200);
        assertTrue(guard.nextMessage("Ala").endsWith("Ala, raz."));
        assertFalse(guard.hasCycled());
        assertNull("a null entry gives no warning", guard.nextMessage("Ala"));
        assertTrue(guard.nextMessage("Ala").contains("Straszak"));
        assertTrue(guard.hasCycled());
        assertFalse("the samples went with the cycle", guard.isFlooding());
        assertTrue(guard.nextMessage("Ala").endsWith("Ala, raz."));

        // With a level of 2 the first warning text is handed out twice before the rotation counts
        // as cycled.
        ChatConfig.repeatLevel = 2;
        ChatConfig.repeatWarning = new String[] { ", jeden.", ", dwa." };
        MessageHistory history = new MessageHistory();
        String first = history.nextMessage("Ola");
        assertFalse(history.hasCycled());
        assertEquals("a level gives the first warning that many times", first, history.nextMessage("Ola"));
        assertTrue(first.endsWith("Ola, jeden."));
        assertTrue(history.hasCycled());
    }

    @Test
    public void aRepeatIsTheSameMessageTwiceInARowAndACycleForgetsIt() {
        ChatConfig.repeatLevel = 0;
        ChatConfig.repeatWarnings = new String[] { ", nie powtarzaj." };
        MessageHistory history = new MessageHistory();
        // "a", "b", "a" has no two equal messages in a row, so it is not yet a repeat.
        for (String text : Arrays.asList("a", "b", "a"))
            history.push(text);
        assertFalse(history.isRepeat());
        history.push("a");
        assertTrue(history.isRepeat());
        history.nextMessage("Ala");
        assertTrue(history.hasCycled());
        history.push("a");
        assertFalse("two more are needed after a cycle", history.isRepeat());
    }

    @Test
    public void aCapitalisedWordMatchesAtAnyWordStartOnly() {
        ChatConfig.profanityWords = new String[] { "Kot", "pies" };
        KeywordFilter filter = new KeywordFilter();
        assertTrue(filter.containsKeyword("Mam KOTA"));
        assertFalse(filter.containsKeyword("Mam akota"));
        assertTrue("a shorter word with the same first letter before it", filter.containsKeyword("ka kot"));
        assertTrue("lower-case words match anywhere, spaces aside", filter.containsKeyword("psy, pi es"));
    }

    @Test
    public void moreThanEightKnownPictureTagsAreTooMany() {
        // The filter knows only the two names given here; both the <name> and {name} forms count,
        // and an unknown tag such as <nieznany> does not, so eight known tags plus it stay at
        // eight while a ninth {frown-normal} exceeds.
        TokenFilter filter = new TokenFilter(new Vector<String>(Arrays.asList("smile-normal", "frown-normal")).elements());
        String eight = "<smile-normal>{frown-normal}<smile-normal>{smile-normal}<frown-normal><smile-normal>{smile-normal}<smile-normal>";
        assertFalse(filter.exceedsThreshold(eight + "<nieznany> tekst"));
        assertTrue(filter.exceedsThreshold(eight + " tekst {frown-normal}"));
    }
}
