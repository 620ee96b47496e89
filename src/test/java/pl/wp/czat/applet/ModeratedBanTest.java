/*
 * Checks how the applet answers KILL messages once logged in. The server first sends two KILLs
 * that carry no ban, and only one diagnostic PasswordDialog may appear for them. A moderator's
 * BANNICK sent to WPServ then reaches the user as a ban KILL, and BanMessagePopup shows the ban's
 * text, expiry, reason and moderator. Clicking its OK must tear down the main view and show the
 * farewell label.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Label;
import java.awt.Window;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.dialog.BanMessagePopup;

/**
 * J20: a KILL not carrying a ban shows the diagnostic dialog once; a nick ban (KILL with
 * "(mod:BANNICK:expiry reason)") shows the ban popup, whose OK closes the main view.
 */
public class ModeratedBanTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void otherKillsShowOneDiagnosticAndABanShowsItsDetails() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        // The server knows the user only by the encoded nick, so KILLs are addressed to that form.
        String me = TextCodec.encodeText("Ala");
        session.serverSends(me, ":irc.stub KILL " + me + " :irc.stub (illegal connection)");
        session.serverSends(me, ":irc.stub KILL " + me + " :irc.stub (Ghost)");
        AppletSession.Peer moderator = new AppletSession.Peer(session, TextCodec.encodeText("Moderator"));
        // The expected expiry, 3600 s ahead, is taken before sending so the popup's date can be
        // compared within a minute.
        long expiry = System.currentTimeMillis() + 3600 * 1000L;
        moderator.send("SQUERY WPServ :BANNICK #kawiarnia " + me + " 3600 wulgaryzmy");
        AppletSession.waitFor("the ban popup", () -> AppletSession.showing(BanMessagePopup.class) != null);

        List<PasswordDialog> diagnostics = new ArrayList<PasswordDialog>();
        // Both showing PasswordDialogs are counted; two non-ban KILLs must still leave exactly
        // one.
        for (Window w : Window.getWindows())
            if (w instanceof PasswordDialog && w.isShowing())
                diagnostics.add((PasswordDialog) w);
        assertEquals(1, diagnostics.size());
        // The dialog's lines are read through its textArea's private lines array.
        List<String> lines = Arrays.asList((String[]) AppletSession.get(AppletSession.get(diagnostics.get(0), "textArea"), "lines"));
        assertTrue(lines.toString(), lines.contains("Restart przeglądarki powinien umożliwić połączenie.") && lines.contains("Pseudonim : Ala"));

        BanMessagePopup popup = AppletSession.showing(BanMessagePopup.class);
        assertEquals("Brak dostępu !", popup.getTitle());
        List<String> shown = new ArrayList<String>();
        for (Label l : AppletSession.find(popup, Label.class))
            shown.add(l.getText());
        // Labels 0 and 1 are fixed text, label 2 is the expiry date, and labels 3 and 4 are the
        // reason and the moderator.
        assertEquals(Arrays.asList("Z powodu nieprzestrzegania regulaminu serwisu Czat", "zablokowano Ci dostęp do tego kanału."), shown.subList(0, 2));
        assertEquals(Arrays.asList("wulgaryzmy", "Moderator(ka): Moderator"), shown.subList(3, 5));
        // The date format ends with a literal dot, matching the label's text.
        long until = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.").parse(shown.get(2)).getTime();
        assertTrue(shown.get(2), Math.abs(until - expiry) < 60000);

        AppletSession.click((Component) AppletSession.get(popup, "okButton"));
        // The view counts as closed only when no ChatCanvas remains and the farewell label is
        // shown.
        AppletSession.waitFor("the main view closed", () -> AppletSession.find(session.applet, ChatCanvas.class).isEmpty()
                && AppletSession.find(session.applet, Label.class).stream().anyMatch(l -> l.getText().equals("Dziękujemy za miłą zabawę.")));
    }
}
