/*
 * Drives a logged-in applet the way a user does: keys are dispatched into the main room's input
 * field and the test waits for what the applet prints back. Each test covers one send filter
 * (flooding, a profane word, too many pictures) and what it blocks, warns or shuts, and the last
 * shows that a guest's filters stay off until a STRASZAKOFF notice from the service peer turns
 * them back on.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** J22: what the send filters do to a user typing in the main room. */
public class FilterSendTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    /** Logs in and returns the main room's input field. */
    private RichTextField login(String nick) throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait(nick);
        // Polled until the first RichTextField exists and has a painter, so typing does not start
        // before the field is ready.
        AppletSession.waitFor("the input field", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<RichTextField> found = AppletSession.find(session.applet, RichTextField.class);
                return !found.isEmpty() && AppletSession.get(found.get(0), "painter") != null;   // drawn once
            }
        });
        return AppletSession.find(session.applet, RichTextField.class).get(0);
    }

    /** Types text and Enter into the field, on the AWT thread as keys arrive, a moment apart. */
    private static void say(final RichTextField field, final String text) throws Exception {
        // The short pause keeps consecutive messages apart in time, so each Enter is a separate
        // send with its own timestamp.
        Thread.sleep(20);
        // invokeAndWait runs every key on the AWT thread in order and returns only after the Enter
        // has been handled.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (char c : text.toCharArray())
                    field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
    }

    private void waitForLine(final String part) throws Exception {
        AppletSession.waitFor(part, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppletSession.text(session.applet).contains(part);
            }
        });
    }

    @Test
    public void floodingIsWarnedAndTheWindowShutsWhenTheWarningsRunOut() throws Exception {
        RichTextField field = login("Ala");
        final ChatPane chat = session.applet.chatView.chat;
        say(field, "wiadomosc jeden");
        say(field, "wiadomosc dwa");
        say(field, "wiadomosc trzy");
        // Three messages typed within a fraction of a second are over the flood rate, so the third
        // is held back and the first calm-down warning shows.
        waitForLine("Ala" + ChatConfig.calmDownWarning[0]);
        String seen = AppletSession.text(session.applet);
        assertTrue(seen, seen.contains("Straszak") && seen.contains("jeden") && seen.contains("dwa"));
        assertFalse("the third is not sent", seen.contains("trzy"));
        // The first flood used one warning; the test expects each further quick message to use
        // another, the room staying open until floodLevel warnings are spent.
        for (int i = 1; i < ChatConfig.floodLevel; i++) {
            assertTrue(chat.isOpen());
            say(field, "wiadomosc dalej " + i);
        }
        AppletSession.waitFor("the room to shut down", new Callable<Boolean>() {
            public Boolean call() {
                return !chat.isOpen();
            }
        });
        // Once the room shuts, no ChatCanvas remains anywhere in the applet.
        assertTrue(AppletSession.find(session.applet, ChatCanvas.class).isEmpty());
    }

    @Test
    public void aProfaneWordIsWarnedAndTheRoomStaysOpen() throws Exception {
        ChatConfig.profanityWords = new String[] { "kurcze" };   // as a page's profanityWords gives it
        RichTextField field = login("Ala");
        say(field, "Ala mowi kurcze");
        waitForLine("Ala" + ChatConfig.offensiveWordWarning[0]);
        // The warned message itself is never echoed.
        assertFalse(AppletSession.text(session.applet).contains("kurcze"));
        say(field, "Ala mowi dalej");                              // warned, and the room is still open
        waitForLine("dalej");
    }

    @Test
    public void aMessageWithMoreThanEightPicturesIsNotSent() throws Exception {
        RichTextField field = login("Ala");
        // Eight picture tags are the most a message may carry; the ninth in the next message is
        // what blocks it.
        String eight = "";
        for (int i = 0; i < 8; i++)
            eight += "<smile-normal>";
        say(field, eight + " osiem");
        waitForLine("osiem");
        say(field, eight + "<smile-normal> dziewiec");
        waitForLine("Ala" + ChatConfig.maxPictureWarning[0]);
        assertFalse(AppletSession.text(session.applet).contains("dziewiec"));
        assertTrue("this filter never shuts the room", session.applet.chatView.chat.isOpen());
    }

    @Test
    public void theFiltersAreOffForAGuestUntilStraszakComesBack() throws Exception {
        // Logging in as Gosc makes the user a guest, announced by the line waited for next.
        RichTextField field = login("Gosc");
        waitForLine("gościem");
        // Three quick messages that would count as a flood pass untouched while the filters are
        // off.
        for (String text : new String[] { "wolno mi raz", "wolno mi dwa", "wolno mi trzy" })
            say(field, text);
        // The service peer's NOTICE with STRASZAKOFF for the room turns the filters back on.
        new AppletSession.Peer(session, "wpserv").send("NOTICE bgosc|80 :#kawiarnia?STRASZAKOFF?");
        waitForLine("Straszak powrócił na ten czat");
        // No calm-down warning was printed during the guest phase.
        assertFalse(AppletSession.text(session.applet).contains(ChatConfig.calmDownWarning[0]));
        for (String text : new String[] { "juz nie raz", "juz nie dwa", "juz nie trzy" })
            say(field, text);
        waitForLine("Gosc" + ChatConfig.calmDownWarning[0]);
    }
}
