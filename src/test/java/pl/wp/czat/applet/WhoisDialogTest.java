/*
 * Logs in as Moderator beside a peer named Ola and types /WHOIS three times into the room's input.
 * It then counts the showing PasswordDialog windows titled with each nick: a known nick gets one
 * dialog per query and an unknown one gets none. The dialog text is read from its textArea field.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** J23: /WHOIS (right 0x04) collects 311 and 317 and shows a dialog at 318; an unknown nick shows none. */
public class WhoisDialogTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    /**
     * Scans every open window, since the dialogs are not children of the applet. Only showing
     * dialogs with exactly that title count.
     */
    static List<PasswordDialog> dialogs(String title) {
        List<PasswordDialog> found = new ArrayList<PasswordDialog>();
        for (Window w : Window.getWindows())
            if (w instanceof PasswordDialog && w.isShowing() && title.equals(((PasswordDialog) w).getTitle()))
                found.add((PasswordDialog) w);
        return found;
    }

    @Test
    public void whoisShowsNickHostAndIdleTimeAndNothingForAnUnknownNick() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Moderator");                  // kawiarnia gives Moderator 0x1d0
        // The peer object is not kept; it only needs to stay connected so the server knows Ola.
        new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        final ChatPane chat = session.applet.chatView.chat;
        final Component input = chat.input;
        // Typing starts only once WHOIS needs no right and the input has its painter.
        AppletSession.waitFor("the rights and a painted input", () -> chat.roomInfo.getRightsFor("WHOIS") == 0
                && AppletSession.get(input, "painter") != null);
        // Ola is queried twice around an unknown nick. Two Ola dialogs therefore show that the
        // query in between, which shows nothing, does not stop the next one.
        for (String who : new String[] { "Ola", "Nikt", "Ola" }) {
            AppletSession.type(input, "/WHOIS " + who);
            AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        }
        AppletSession.waitFor("two dialogs", () -> dialogs("Ola").size() == 2);
        assertTrue(dialogs("Nikt").isEmpty());
        String[] lines = (String[]) AppletSession.get(AppletSession.get(dialogs("Ola").get(0), "textArea"), "lines");
        assertEquals("Nick (Pseudonim): " + TextCodec.encodeText("Ola") + " (Ola)", lines[0]);
        assertEquals("Adres komputera : 127.0.0.1 (127.0.0.1)", lines[1]);   // the host, and its numeric address
        // The idle line is a whole number of seconds.
        assertTrue(lines[2], lines[2].matches("[0-9]+ \\(sekundy\\)"));
        // The typed command is not echoed in the chat text.
        assertFalse(AppletSession.text(session.applet).contains("WHOIS"));
    }
}
