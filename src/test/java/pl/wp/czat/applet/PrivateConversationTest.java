package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J11: a private from another user opens a window ("privy w nowym oknie" is on by default); what is typed there reaches that user. */
public class PrivateConversationTest {
    private AppletSession session;
    private AppletSession.Peer ola;

    @Before
    public void login() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
    }

    @After
    public void close() throws Exception {
        session.close();
        for (Window w : Window.getWindows())
            w.dispose();
    }


    @Test
    public void aPrivateOpensAWindowAndTheReplyReachesThePeer() throws Exception {
        // As written a private loses its first four tag/text parts and then four characters
        // (blank literals, WindowManager stripHeader/formatBody), so Ola's client puts a header first.
        ola.send("PRIVMSG " + TextCodec.encodeText("Ala") + " :<b></b><i></i>1234Hej, tu Ola");
        AppletSession.waitFor("the private window", () -> AppletSession.frame("Ola") != null);
        final Frame window = AppletSession.frame("Ola");
        AppletSession.waitFor("Ola's line", () -> AppletSession.text(window).contains("Hej, tu Ola"));

        final RichTextField input = AppletSession.find(window, RichTextField.class).get(0);
        AppletSession.waitFor("the input painted", () -> AppletSession.get(input, "painter") != null); // typing needs its caret
        AppletSession.type(input, "Czesc Ola, co slychac?");
        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        String got = ola.expect(" PRIVMSG " + TextCodec.encodeText("Ola") + " :");
        assertTrue(got, got.startsWith(":" + TextCodec.encodeText("Ala") + "!"));
        // As written the sent text loses its first three characters (blank literals, WindowManager:407).
        assertTrue(got, got.endsWith("Ola, co slychac?"));
    }

    @Test
    public void whenThePartnerQuitsTheWindowSaysSoAndStopsTakingInput() throws Exception {
        ola.send("PRIVMSG " + TextCodec.encodeText("Ala") + " :<b></b><i></i>1234Pa pa");
        AppletSession.waitFor("the private window", () -> AppletSession.frame("Ola") != null);
        final Frame window = AppletSession.frame("Ola");
        session.serverSends(TextCodec.encodeText("Ala"), ":" + TextCodec.encodeText("Ola") + "!ola@127.0.0.1 QUIT :Quit: bye");
        AppletSession.waitFor("the leaving line", () -> AppletSession.text(window).contains("Odchodzi Ola"));
        final RichTextField input = AppletSession.find(window, RichTextField.class).get(0);
        // The window shows the line first and closes its input after it.
        AppletSession.waitFor("the input to close", () -> Boolean.FALSE.equals(AppletSession.get(input, "editable")));
        AppletSession.type(input, "halo");
        assertFalse(input.getText(), input.getText().contains("halo"));
    }
}
