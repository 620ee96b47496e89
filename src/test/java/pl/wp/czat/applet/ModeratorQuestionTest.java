package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.moderator.QuestionPanel;
import pl.wp.czat.applet.moderator.question.ListPanel;
import pl.wp.czat.applet.moderator.question.TextItem;

/**
 * J21, moderator side: the moderator applet (ModeratorStarter, czat2-moderator.html) asks for nick
 * and password; Moderator, who receives questions in nocny, gets the question list, and the
 * questions a user sends for nocny (PYTANIE) go on top of it as "nick: text".
 */
public class ModeratorQuestionTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void questionsFromAUserGoOnTopOfTheModeratorsList() throws Exception {
        session = new AppletSession("czat2-moderator.html");
        TextField password = (TextField) AppletSession.get(AppletSession.get(session.applet, "connectPanel"), "passwordField");
        assertTrue(password.isVisible());
        password.setText("tajne");
        session.loginAndWait("Moderator");
        assertEquals("tajne", AppletSession.get(AppletSession.client(session.server, "bmoderator|800000"), "pass"));
        assertTrue(session.applet.chatView.chat instanceof QuestionPanel);
        final ListPanel list = (ListPanel) AppletSession.get(session.applet.chatView.chat, "questionList");

        AppletSession.Peer ala = new AppletSession.Peer(session, "bala|80");
        ala.send("SQUERY WPServ :PYTANIE #nocny Kiedy zaczynamy?");
        ala.expect("?OPINFO?PYTANIE&OK");
        AppletSession.waitFor("the first question", () -> list.getItems().size() == 1);
        ala.send("SQUERY WPServ :PYTANIE #nocny A kto jest gosciem?");
        AppletSession.waitFor("the second question", () -> list.getItems().size() == 2);
        Vector<?> questions = list.getItems();
        assertEquals("Ala: A kto jest gosciem?", ((TextItem) questions.get(0)).getText());
        assertEquals("Ala: Kiedy zaczynamy?", ((TextItem) questions.get(1)).getText());
    }
}
