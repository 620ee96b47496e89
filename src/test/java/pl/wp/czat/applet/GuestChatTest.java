package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * J21: CZATINFO notices (sent here by a peer named wpserv, whose NOTICEs the applet takes for the
 * service's) join a guest chat at once or through the invitation dialog; in a moderated room a
 * user without the voice right sends a question (PYTANIE). The moderator's side of it:
 * ModeratorQuestionTest.
 */
public class GuestChatTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    private static ChoiceDialog invitation() throws Exception {
        AppletSession.waitFor("the invitation", () -> AppletSession.showing(ChoiceDialog.class) != null);
        return AppletSession.showing(ChoiceDialog.class);
    }

    @Test
    public void guestChatInfoJoinsOrInvitesAndQuestionsGoToTheGuest() throws Exception {
        session = new AppletSession("czat2.html");
        AppletSession.Peer moderator = new AppletSession.Peer(session, "bmoderator|800000");
        moderator.send("SQUERY WPServ :MODERACJA_ON #kawiarnia");
        moderator.expect("?OPINFO?MODERACJA_ON&OK");
        moderator.send("SQUERY WPServ :OP bmoderator|800000 472 #kawiarnia");   // 0x1d8: also receives questions
        moderator.expect("?OPINFO?OP&OK");
        AppletSession.Peer service = new AppletSession.Peer(session, "wpserv");
        session.loginAndWait("Ala");
        final ChatApplet applet = session.applet;

        // Within czatInfoTimeMs of connecting the room (known from [6..8]) opens at once with the info.
        service.send("NOTICE bala|80 :?CZATINFO?nocny&x&stream.example%2Ftv&Pan+Gosc&&&102&Nocny+czat&1");
        AppletSession.waitFor("the guest chat", () -> AppletSession.windowTitles().contains("Nocny czat"));
        final ChatPane nocny = ((WindowInfo) ((Hashtable<?, ?>) AppletSession.get(applet.windowManager, "channels")).get("nocny")).chat;
        AppletSession.waitFor("the room info", () -> "Pan Gosc".equals(AppletSession.get(nocny, "topic")));
        assertEquals("stream.example/tv", AppletSession.get(nocny, "streamUrl"));

        // Later (as if czatInfoTimeMs had passed) an invitation asks first; info that has ended withdraws it.
        ChatConfig.czatInfoTimeMs = 0;
        service.send("NOTICE bala|80 :?CZATINFO?warszawa&x&&Pani+Gosc&&&201&Warszawa&2");
        final ChoiceDialog first = invitation();
        assertEquals("Zaproszenie na czat z go\u015bciem Example Portal", first.getTitle());
        service.send("NOTICE bala|80 :?CZATINFO?warszawa&x&&&&&201&Warszawa&2");
        AppletSession.waitFor("the invitation withdrawn", () -> !first.isShowing());
        service.send("NOTICE bala|80 :?CZATINFO?warszawa&x&&Pani+Gosc&&&201&Warszawa&2");
        Button join = ((Button[]) AppletSession.get(invitation(), "buttons"))[1];   // unlabelled as written; each joins
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new ActionEvent(join, ActionEvent.ACTION_PERFORMED, join.getLabel()));
        AppletSession.waitFor("the invited room", () -> AppletSession.windowTitles().contains("Warszawa"));

        // kawiarnia is moderated and Ala has no voice right: her line goes to the guest as a question.
        AppletSession.waitFor("the moderated mode", () -> applet.chatView.isModerated());
        RichTextField input = applet.chatView.chat.input;
        input.setText("Jak dojechac do was?");
        AppletSession.key(input, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        assertTrue(moderator.expect("?PYTANIE?").startsWith(":wpserv!wpserv@irc.stub NOTICE bmoderator|800000 :#kawiarnia?PYTANIE?bala%7C80&"));
        AppletSession.waitFor("the echo", () -> AppletSession.text(applet).contains("Pytanie wys\u0142ane do Go\u015bcia ->"));
    }
}
