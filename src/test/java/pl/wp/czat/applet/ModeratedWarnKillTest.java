/*
 * Checks that a KILL whose comment is "(nick:WARN text)" shows BanMessagePopup with only a rules
 * reminder. Unlike a ban, it shows no expiry, reason or moderator lines.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Label;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.dialog.BanMessagePopup;

/** J20: a KILL carrying "(mod:WARN text)" shows the ban popup with the warning text only. */
public class ModeratedWarnKillTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void aWarningKillShowsTheRulesReminder() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        String me = TextCodec.encodeText("Ala");
        // The moderator's nick inside the comment is encoded, like every nick on the wire.
        session.serverSends(me, ":irc.stub KILL " + me + " :irc.stub!wpserv (" + TextCodec.encodeText("Moderator") + ":WARN badz mila)");
        AppletSession.waitFor("the popup", () -> AppletSession.showing(BanMessagePopup.class) != null);
        BanMessagePopup popup = AppletSession.showing(BanMessagePopup.class);
        assertEquals("Brak dostępu !", popup.getTitle());
        List<String> shown = new ArrayList<String>();
        for (Label l : AppletSession.find(popup, Label.class))
            shown.add(l.getText());
        assertTrue(shown.toString(), shown.contains("Prosimy o przestrzeganie regulaminu serwisu."));
        // Exactly three labels means none of a ban's date, reason or moderator labels were added.
        assertEquals(shown.toString(), 3, shown.size());   // a blank line, the reminder, the hidden error label
    }
}
