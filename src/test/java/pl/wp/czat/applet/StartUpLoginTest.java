/*
 * Starts the applet from different pages through AppletSession. It checks both what the applet
 * shows and what the server recorded for the client, reading private fields such as registered,
 * pass, user and real by reflection. czat2 pages show a login panel, while czat1 pages have none
 * and log in with a ticket fetched from the host. The autologin variants log in without typing.
 * Each test keeps its session in one field, so the @After method closes it even when an assertion
 * fails.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * J1 start-up, J2 login with the page's ticket (mode 1), J3 login through the login panel (mode 2),
 * J5 registration and the MOTD in the default channel.
 */
public class StartUpLoginTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        // A test that fails before creating its session leaves the field null.
        if (session != null)
            session.close();
    }

    @Test
    public void theLoginPanelTakesANickAndTheChatShowsTheMotdInTheDefaultChannel() throws Exception {
        session = new AppletSession("czat2.html");
        final LoginPanel panel = (LoginPanel) AppletSession.get(session.applet, "connectPanel");
        assertTrue(panel.isShowing());
        assertFalse(((Component) AppletSession.get(panel, "passwordField")).isVisible());
        final Component content = (Component) AppletSession.get(session.applet, "contentPanel");
        // A one-letter nick is refused before any connection, so connectRequested stays false and
        // the panel stays.
        session.login("A");                                   // one letter: refused, the panel stays
        assertTrue(panel.isVisible());
        // Comparing with Boolean.FALSE also fails if the field was never set.
        assertEquals(Boolean.FALSE, AppletSession.get(session.applet.chatSession, "connectRequested"));

        session.loginAndWait(" Ala Kot ");                    // trimmed, the space becomes '_'
        // The panel's first TextField shows the cleaned nick, so the trimming and the '_'
        // replacement happen before the nick is sent.
        assertEquals("Ala_Kot", AppletSession.find(panel, TextField.class).get(0).getText());
        assertFalse(panel.isVisible());
        assertTrue(content.isVisible());
        // The server keys its clients by the encoded nick, so the lookup goes through
        // TextCodec.encodeText.
        assertEquals(Boolean.TRUE, AppletSession.get(AppletSession.client(session.server, TextCodec.encodeText("Ala_Kot")), "registered"));
        assertEquals(ChatConfig.defaultChannel, session.applet.chatView.getWindowName());
        // 372: each MOTD line but the first after 375, in the main view (the default channel).
        AppletSession.waitFor("the MOTD", () -> AppletSession.text(session.applet).contains("Nothing said here leaves this machine."));
        assertFalse(AppletSession.text(session.applet).contains("Stand-in chat server"));
    }

    @Test
    public void aFailedLoginReportedByTheServerBringsThePanelBackWithItsPasswordRow() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        String me = TextCodec.encodeText("Ala");
        // Numeric 010 carrying "401 bad nick or password" is a refused login. The applet maps it
        // to the Polish dialog title and text checked next.
        session.serverSends(me, ":irc.stub 010 " + me + " :401 bad nick or password");
        AppletSession.waitFor("the dialog", () -> AppletSession.showing(PasswordDialog.class) != null);
        final PasswordDialog dialog = AppletSession.showing(PasswordDialog.class);
        assertEquals("Błąd logowania do czata", dialog.getTitle());
        // The dialog's textArea keeps its text as a String array in lines, and the first entry is
        // the message.
        assertEquals("Niepoprawny nick lub hasło", ((String[]) AppletSession.get(AppletSession.get(dialog, "textArea"), "lines"))[0]);
        AppletSession.waitFor("the red line", () -> AppletSession.text(session.applet).contains("Niepoprawny nick lub hasło"));
        final Button ok = AppletSession.find(dialog, Button.class).get(0);
        // The dialog shows before its OK gets the listener that brings the panel back (IrcConnection:949-954).
        AppletSession.waitFor("the OK listener", () -> ok.getActionListeners().length > 1);
        // The event is dispatched on the event thread, and invokeAndWait returns only after the
        // listeners have run. The panel state asserted below is therefore final.
        EventQueue.invokeAndWait(() -> ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "")));
        LoginPanel panel = (LoginPanel) AppletSession.get(session.applet, "connectPanel");
        assertTrue(panel.isVisible());
        // After a refused login the password row is shown, unlike at first start.
        assertTrue(((Component) AppletSession.get(panel, "passwordField")).isVisible());
    }

    @Test
    public void thePageLogsInOnItsOwnWithItsNickAndATicketFromItsHost() throws Exception {
        session = new AppletSession("czat1.html");
        final String ala = TextCodec.encodeText("Ala");
        // A czat1 page never builds the login panel.
        assertNull(AppletSession.get(session.applet, "connectPanel"));
        // While the ticket is fetched (no JavaScript here: about 15 s), the main view asks to wait, laid out to be seen.
        AppletSession.waitFor("the waiting label", () -> AppletSession.find(session.applet, Label.class).stream().anyMatch(label ->
                label.getText().equals("Proszę czekać, komunikuję się z serwerem") && label.isShowing() && label.getWidth() > 1));
        // 40000 ms replaces the default wait, since the ticket fetch alone takes about 15 s.
        AppletSession.waitFor("the login", 40000, () -> AppletSession.client(session.server, ala) != null
                && Boolean.TRUE.equals(AppletSession.get(AppletSession.client(session.server, ala), "registered")));
        Object client = AppletSession.client(session.server, ala);
        // The ticket the host handed out must reach the server as the password: the fixed prefix
        // followed by 16 hex digits. The actual value serves as the failure message.
        assertTrue((String) AppletSession.get(client, "pass"), ((String) AppletSession.get(client, "pass")).matches("stubticket[0-9a-f]{16}"));
        // USER carries the client address and the real name Czat-Applet.
        assertEquals(Arrays.asList("127.0.0.1", "Czat-Applet"), Arrays.asList(AppletSession.get(client, "user"), AppletSession.get(client, "real")));
        AppletSession.waitFor("the MOTD", () -> AppletSession.text(session.applet).contains("Nothing said here leaves this machine."));
        assertNull(AppletSession.showing(PasswordDialog.class));   // the ticket was good: no "Błąd logowania"
    }

    /** A page's autoLogin with a nick and password: the chat shows in mode 2 (the login done), and in mode 1 (nothing to do). */
    @Test
    public void anAutoLoginPageShowsTheChat() throws Exception {
        session = new AppletSession("czat2-autologin.html");
        final String ala = TextCodec.encodeText("Ala");
        AppletSession.waitFor("the login", () -> AppletSession.client(session.server, ala) != null
                && Boolean.TRUE.equals(AppletSession.get(AppletSession.client(session.server, ala), "registered")));
        AppletSession.waitFor("the MOTD", () -> AppletSession.text(session.applet).contains("Nothing said here leaves this machine."));
        assertFalse(((Component) AppletSession.get(session.applet, "connectPanel")).isVisible());
        assertTrue(((Component) AppletSession.get(session.applet, "contentPanel")).isVisible());
        // The field holds one session, so the first is closed here before the second page starts;
        // @After closes the second.
        session.close();

        session = new AppletSession("czat1-autologin.html");
        // In mode 1 only the waiting label is checked, not a login.
        AppletSession.waitFor("the waiting label", () -> AppletSession.find(session.applet, Label.class).stream().anyMatch(label ->
                label.getText().equals("Proszę czekać, komunikuję się z serwerem") && label.isShowing()));
    }
}
