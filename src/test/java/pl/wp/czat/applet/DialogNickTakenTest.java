/*
 * A peer takes the encoded nick Ala before the applet logs in, so the login gets the taken-nick
 * dialog. Pressing OK hides that dialog and shows the login panel again, and the applet then logs
 * in as Ela. Ola then invites Ela to a private channel, which shows a ChoiceDialog. Closing that
 * dialog from its window opens nothing, and a repeated invitation shows a new dialog.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Test;

/**
 * J24: the "Twój nick jest zajęty" dialog (433, mode 2) whose OK brings the login panel back, and
 * an invitation ChoiceDialog whose closing accepts nothing.
 */
public class DialogNickTakenTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void aTakenNickAsksAgainAndAClosedInvitationOpensNothing() throws Exception {
        session = new AppletSession("czat2.html");
        // The peer must register before the applet's login for the nick to be taken.
        new AppletSession.Peer(session, TextCodec.encodeText("Ala"));
        session.login("Ala");
        AppletSession.waitFor("the dialog", () -> AppletSession.showing(PasswordDialog.class) != null);
        PasswordDialog taken = AppletSession.showing(PasswordDialog.class);
        assertEquals("Twój nick jest zajęty", taken.getTitle());
        final Button ok = AppletSession.find(taken, Button.class).get(0);
        // The button counts as ready only once it has more than one action listener.
        AppletSession.waitFor("the OK listener", () -> ok.getActionListeners().length > 1);   // added after it shows
        // Dispatching on the event thread through invokeAndWait means the handler has finished
        // before the next line checks the dialog.
        EventQueue.invokeAndWait(() -> ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "")));
        assertFalse(taken.isShowing());
        // The login panel is read by reflection from the applet's connectPanel field.
        final Object loginPanel = AppletSession.get(session.applet, "connectPanel");
        AppletSession.waitFor("the login panel", () -> ((LoginPanel) loginPanel).isVisible());
        session.loginAndWait("Ela");
        // The session keeps the nick in its encoded form.
        assertEquals(TextCodec.encodeText("Ela"), AppletSession.get(session.applet.chatSession, "nick"));

        AppletSession.Peer ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        // The channel name is "#prywatny_" followed by the inviter's encoded nick.
        String invite = "INVITE " + TextCodec.encodeText("Ela") + " #prywatny_" + TextCodec.encodeText("Ola");
        ola.send(invite);
        AppletSession.waitFor("the invitation", () -> AppletSession.showing(ChoiceDialog.class) != null);
        final ChoiceDialog first = AppletSession.showing(ChoiceDialog.class);
        // The title is the decoded inviter's nick followed by "- zaproszenie".
        assertEquals("Ola- zaproszenie", first.getTitle());
        // The window manager keeps open invitations in this map, keyed by the decoded nick.
        final java.util.Map<?, ?> open = (java.util.Map<?, ?>) AppletSession.get(session.applet.windowManager, "invitations");
        AppletSession.waitFor("the dialog to be kept", () -> open.containsKey("Ola"));   // put after it shows
        // WINDOW_CLOSING imitates closing the dialog from its title bar, not through its buttons.
        EventQueue.invokeAndWait(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
        ola.send(invite);                                   // asked again: a new dialog, no room opened
        // The second dialog must be a different instance from the closed one.
        AppletSession.waitFor("the second invitation", () -> AppletSession.showing(ChoiceDialog.class) != null
                && AppletSession.showing(ChoiceDialog.class) != first);
        // No showing frame has "mini czat" in its title, so closing the first dialog opened no
        // room.
        for (Window w : Window.getWindows())
            assertFalse(w.isShowing() && w instanceof Frame && ((Frame) w).getTitle().contains("mini czat"));
        // Exactly two window titles are listed at this point.
        assertTrue(AppletSession.windowTitles().toString(), AppletSession.windowTitles().size() == 2);
    }
}
