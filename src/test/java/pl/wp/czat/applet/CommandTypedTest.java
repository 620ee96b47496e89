package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** J13: slash commands typed in a room; the service rights (UPRAWNIENIA) decide whether a line is one. */
public class CommandTypedTest {
    private AppletSession session;
    private List<String> sent;

    @After
    public void close() throws Exception {
        session.close();
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** Logs nick in to kawiarnia and waits for the rights line the stand-in's UPRAWNIENIA gives (none for null). */
    private void login(String nick, final String rightsLine) throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait(nick);
        sent = session.recordSent();
        if (rightsLine != null)
            AppletSession.waitFor("the rights", () -> screen().contains(rightsLine));
    }

    private String screen() throws Exception {
        return AppletSession.text(session.applet);
    }

    private void say(String line) throws Exception {
        final RichTextField input = session.applet.chatView.chat.input;
        AppletSession.waitFor("the input painted", () -> AppletSession.get(input, "painter") != null); // typing needs its caret
        AppletSession.type(input, line);
        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
    }

    private void waitSent(final String line) throws Exception {
        AppletSession.waitFor(line, () -> sent.contains(line));
    }

    @Test
    public void aModeratorsCommandsReachTheServiceAndTheirTargets() throws Exception {
        login("Moderator", "Masz prawo głosu");
        ChatConfig.showPicsFlag = false; // the flood filter off (page parameter), so the lines may follow quickly
        AppletSession.Peer ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        AppletSession.Peer ewa = new AppletSession.Peer(session, TextCodec.encodeText("Ewa"));
        String olaWire = TextCodec.encodeText("Ola");

        say("/KICK Ola spam");
        assertTrue(ola.expect(" KICK ").endsWith(" KICK #kawiarnia " + olaWire + " :" + TextCodec.encodeText("Moderator") + ":spam"));
        say("/KICK Ola");
        AppletSession.waitFor("the KICK hint", () -> screen().contains("Zła składnia polecenia, spróbuj tak: /KICK pseudonim powód"));
        say("/WARN Ola nie spamuj");
        assertTrue(ola.expect("?WARN?").endsWith("?WARN?1&nie+spamuj"));
        say("/BANNICK Ewa 12h spam i flood");
        waitSent("SQUERY WPServ :BANNICK #kawiarnia " + TextCodec.encodeText("Ewa") + " 43200 spam i flood");
        assertTrue(ewa.expect(" KILL ").contains(":BANNICK:"));
        say("/BANIP Ola 1x spam");
        AppletSession.waitFor("the duration hint", () -> screen().contains("zły format czasu bana"));
        // As written "on" is a blank literal (WindowManager:296): "/MODERACJA on" gets the hint, "off" is sent.
        say("/MODERACJA on");
        AppletSession.waitFor("the MODERACJA hint", () -> screen().contains("/MODERACJA on lub /MODERACJA off"));
        say("/MODERACJA off");
        waitSent("SQUERY WPServ :MODERACJA_OFF #kawiarnia");
        say("/WHOIS Ola");
        waitSent("WHOIS " + olaWire);
        say("/BANIP Ola 2d spam i flood"); // last: the stand-in bans the loopback address
        waitSent("SQUERY WPServ :BANIP #kawiarnia " + olaWire + " 86400 spam i flood");
        assertTrue(ola.expect(" KILL ").contains(":BANIP:"));
        assertFalse("a reason of several words is no syntax error", screen().contains("nick czas powód"));
        for (String line : sent)
            assertFalse(line, line.contains(" 1x "));
    }

    @Test
    public void aCommandWithoutTheRightIsRefused() throws Exception {
        login("Gosc", "Jesteś gościem tego czata.");
        say("/KICK Ola spam");
        AppletSession.waitFor("the refusal", () -> screen().contains("Niestety, nie masz uprawnień do wykonania tej komendy."));
        assertFalse(sent.toString(), sent.toString().contains("KICK"));
    }

    @Test
    public void withNoRightsACommandIsPlainText() throws Exception {
        login("Ala", null);
        say("/KICK Ola spam");
        // As written the sent text loses its first three characters (blank literals, WindowManager:407).
        AppletSession.waitFor("the line", () -> sent.contains("PRIVMSG #kawiarnia :CK Ola spam"));
        assertFalse(sent.toString(), sent.toString().contains("SQUERY"));
    }
}
