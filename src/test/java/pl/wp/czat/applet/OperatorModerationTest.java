/*
 * Checks the operator frame of a user logged in as Moderator. Once the rights arrive, the options
 * button appears, and the test fills the room's nick list with a 353/366 reply from the server. In
 * the frame, a nick is picked by typing a filter prefix, a sanction button is pressed, and the
 * reason popup is filled and confirmed. Each peer then checks the line that reaches it: KICK,
 * WARN, or a KILL for a nick or IP ban. The applet's text shows the OPINFO result. The sanctions
 * run in order on one frame, so each step depends on the selection left by the one before.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.dialog.BanNickPopup;
import pl.wp.czat.applet.dialog.BanReasonPopup;
import pl.wp.czat.applet.dialog.KickReasonPopup;
import pl.wp.czat.applet.dialog.PopupBox;
import pl.wp.czat.applet.dialog.WarnReasonPopup;

/**
 * J19: nick Moderator gets its rights (UPRAWNIENIA), modoptions opens the operator frame, and its
 * buttons send KICK / WARN / BANNICK / BANIP for the nick picked with the filter; OPINFO reports.
 * Nobody can join a channel (the join request has no command word), so the test has the
 * stand-in server send the room's 353 list itself.
 */
public class OperatorModerationTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    /**
     * The class is passed explicitly so the wait and the lookup target the same popup type.
     */
    private static <T extends PopupBox> T popup(final Class<T> type) throws Exception {
        AppletSession.waitFor(type.getSimpleName(), () -> AppletSession.showing(type) != null);
        return AppletSession.showing(type);
    }

    /**
     * setText fires no key events, so a key release follows to make the field's listeners see the
     * new text; the filter and the OK button react to that.
     */
    private static void type(Component field, String text) {
        ((TextField) field).setText(text);
        AppletSession.key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_A);
    }

    /** Types the reason into the popup's field and confirms it. */
    private static void confirm(PopupBox box, String reason) throws Exception {
        final Component ok = (Component) AppletSession.get(box, "okButton");
        type((Component) AppletSession.get(box, "reasonField"), reason);
        // OK stays disabled while the reason is empty, so the wait confirms that the typed reason
        // was taken in.
        AppletSession.waitFor("OK enabled", () -> ok.isEnabled());
        AppletSession.click(ok);
    }

    private void pick(final OperatorOptionsFrame frame, final String prefix, final String nick) throws Exception {
        type(frame.filterField, prefix);
        // Typing a prefix selects the matching nick in the user list; the wait ends when the
        // selection holds exactly that nick.
        AppletSession.waitFor(nick + " selected", () -> nick.equals(frame.userListPanel.getSelectedName()));
    }

    @Test
    public void operatorFrameSendsTheChosenSanctions() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Moderator");
        final ChatPane chat = session.applet.chatView.chat;
        // The button is created only after the rights arrive, so its presence shows the moderator
        // was recognised.
        AppletSession.waitFor("the modoptions image", () -> AppletSession.get(chat, "operatorOptionsButton") != null);
        assertNull(AppletSession.get(chat, "ignoreButton"));
        assertTrue(AppletSession.text(session.applet).contains("Masz prawo g\u0142osu na tym czacie"));

        AppletSession.Peer ala = new AppletSession.Peer(session, "bala|80");
        AppletSession.Peer ola = new AppletSession.Peer(session, "bola|80");
        // The server sends the names reply (353) and its end marker (366) itself, since the applet
        // cannot join the room.
        session.serverSends("bmoderator|800000", ":irc.stub 353 bmoderator|800000 = #kawiarnia :bala|80 bola|80 ax|00 @bmoderator|800000");
        session.serverSends("bmoderator|800000", ":irc.stub 366 bmoderator|800000 #kawiarnia :End of NAMES list");
        AppletSession.waitFor("the nick list", () -> chat.userList.containsUser("Ola"));

        AppletSession.click((Component) AppletSession.get(chat, "operatorOptionsButton"));
        AppletSession.waitFor("the operator frame", () -> AppletSession.showing(OperatorOptionsFrame.class) != null);
        OperatorOptionsFrame frame = AppletSession.showing(OperatorOptionsFrame.class);
        assertEquals("Opcje Operatora - Kawiarnia", frame.getTitle());
        assertNotNull(frame.warnButton);   // 0x1d0: warn, kick (implied by 0x10), ban nick, ban IP

        // Kicking with no nick selected gives only the "nobody chosen" popup, which must be
        // dismissed before going on.
        AppletSession.click(frame.kickButton);                     // nothing selected yet
        PopupBox none = popup(PopupBox.class);
        assertEquals("Nie wybrano u\u017cytkownika", none.getTitle());
        AppletSession.click((Component) AppletSession.get(none, "okButton"));

        pick(frame, "Al", "Ala");
        AppletSession.click(frame.kickButton);
        KickReasonPopup kick = popup(KickReasonPopup.class);
        Label error = (Label) AppletSession.get(kick, "errorLabel");
        // A fresh kick popup shows the empty-reason error at once and keeps OK disabled.
        assertTrue(error.isVisible() && error.getText().equals("Pow\u00f3d Kicka nie mo\u017ce by\u0107 pusty."));
        assertFalse(((Component) AppletSession.get(kick, "okButton")).isEnabled());
        confirm(kick, "spam");
        // The kick comment carries the moderator's encoded nick and the reason, joined by a colon.
        assertTrue(ala.expect(" KICK ").endsWith(" KICK #kawiarnia bala|80 :bmoderator|800000:spam"));
        AppletSession.waitFor("the OPINFO result", () -> AppletSession.text(session.applet).contains("Polecenie zosta\u0142o pomy\u015blnie wykonane."));

        // No new pick is made, so the warning goes to the nick still selected from the kick.
        AppletSession.click(frame.warnButton);
        confirm(popup(WarnReasonPopup.class), "uwaga");
        assertTrue(ala.expect("?WARN?").endsWith(":#kawiarnia?WARN?1&uwaga"));

        // Banning a nick starting with ~ is refused in the client with a popup; nothing is sent.
        pick(frame, "~x", "~x");                                   // a temporary nick cannot be banned
        AppletSession.click(frame.banNickButton);
        PopupBox refused = popup(PopupBox.class);
        assertEquals("Nie mog\u0119 zbanowa\u0107 !", refused.getTitle());
        AppletSession.click((Component) AppletSession.get(refused, "okButton"));
        // This nick is listed but has no connection, so the server's reply produces the "not
        // present on this channel" line.
        AppletSession.click(frame.kickButton);                     // listed, but not on the server
        confirm(popup(KickReasonPopup.class), "test");
        AppletSession.waitFor("the NOT_EXISTS result", () -> AppletSession.text(session.applet)
                .contains("Podana przez Ciebie osoba nie jest obecna na tym kanale."));

        pick(frame, "Al", "Ala");
        AppletSession.click(frame.banNickButton);
        confirm(popup(BanNickPopup.class), "flood");
        // The ban is a KILL whose comment holds the moderator, BANNICK, a numeric expiry and the
        // reason.
        assertTrue(ala.expect(" KILL ").matches(".*\\(bmoderator\\|800000:BANNICK:[0-9]+ flood\\)"));

        pick(frame, "Ol", "Ola");
        AppletSession.click(frame.banIpButton);
        confirm(popup(BanReasonPopup.class), "reklama");
        // An IP ban follows the same pattern with BANIP, addressed to the other peer.
        assertTrue(ola.expect(" KILL ").matches(".*\\(bmoderator\\|800000:BANIP:[0-9]+ reklama\\)"));
    }
}
