/*
 * Checks two moderator commands sent to WPServ: a WARN shows its text as a line in the chat, and a
 * KICK shows a PopupBox. Clicking the popup's OK must make the server drop the client and close
 * the chat pane.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Label;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.dialog.PopupBox;

/** J20: a moderator's WARN shows a line; a KICK of the user shows a popup, and OK ends the chat. */
public class ModeratedKickTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void aWarningIsShownAndAKickEndsTheChatAfterThePopup() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        // Final so the lambdas below can use the encoded nick.
        final String me = TextCodec.encodeText("Ala");
        AppletSession.Peer moderator = new AppletSession.Peer(session, TextCodec.encodeText("Moderator"));
        moderator.send("SQUERY WPServ :WARN #kawiarnia " + me + " nie spamuj");
        AppletSession.waitFor("the warning", () -> AppletSession.text(session.applet).contains("Otrzymałeś ostrzeżenie :nie spamuj"));

        moderator.send("SQUERY WPServ :KICK #kawiarnia " + me + " bo tak");
        AppletSession.waitFor("the popup", () -> AppletSession.showing(PopupBox.class) != null);
        PopupBox popup = AppletSession.showing(PopupBox.class);
        assertEquals("Zostałeś wyrzucony z czata", popup.getTitle());
        // The popup's first label combines the moderator's nick and the reason.
        assertEquals("Zostałeś wyrzucony z czata przez moderatora Moderator z powodu : bo tak",
                AppletSession.find(popup, Label.class).get(0).getText());
        final ChatPane chat = session.applet.chatView.chat;
        AppletSession.click((Component) AppletSession.get(popup, "okButton"));
        // The server's clients map is keyed by encoded nick; once the key is gone, the applet's
        // connection has ended.
        AppletSession.waitFor("the applet gone", () -> !((Map<?, ?>) AppletSession.get(session.server, "clients")).containsKey(me));
        // The pane is read before OK is clicked, because closing it is what this wait checks.
        AppletSession.waitFor("the main view closed", () -> !chat.isOpen());
    }
}
