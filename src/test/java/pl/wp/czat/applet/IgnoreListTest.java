package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.InputEvent;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.list.ListCanvas;
import pl.wp.czat.applet.list.PermissionPanel;

/**
 * J14: a nick added in the ignore window (ignoruj image, dodaj) gets its private messages dropped;
 * a right-click on a nick in the list opens its menu, whose "Ignoruj!" ignores that nick.
 */
public class IgnoreListTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }


    @Test
    public void privsFromAnIgnoredNickAreDroppedOthersOpenAWindow() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final ChatPane chat = session.applet.chatView.chat;
        AppletSession.click(AppletSession.control(chat, "ignoreButton"));
        AppletSession.waitFor("the ignore window", () -> AppletSession.frame("Ignoruj") != null);
        IgnoreListWindow window = (IgnoreListWindow) AppletSession.frame("Ignoruj");
        final Component add = (Component) AppletSession.get(window, "addButton");
        final TextField name = (TextField) AppletSession.get(window, "nameField");
        AppletSession.click(add);                         // an empty field adds nobody
        name.setText("Ela");
        AppletSession.click(add);
        AppletSession.waitFor("the name taken", () -> name.getText().isEmpty());
        assertEquals(Collections.singleton("Ela"), session.applet.windowManager.ignoredNicks.keySet());
        assertTrue(((PermissionPanel) AppletSession.get(window, "ignoredList")).containsUser("Ela"));

        // As written a priv loses its first four tag parts and four characters (host.md 0.2).
        String me = TextCodec.encodeText("Ala");
        AppletSession.Peer ela = new AppletSession.Peer(session, TextCodec.encodeText("Ela"));
        AppletSession.Peer ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        ela.send("PRIVMSG " + me + " :{a}{b}{c}{d}abcdod Eli");
        ela.send("WHOIS " + me);
        ela.expect(" 318 ");                              // the server has passed Ela's priv on
        ola.send("PRIVMSG " + me + " :{a}{b}{c}{d}abcdod Oli");
        AppletSession.waitFor("Ola's private window", () -> AppletSession.frame("Ola") != null && AppletSession.text(AppletSession.frame("Ola")).contains("Ola od Oli"));
        assertFalse(AppletSession.windowTitles().contains("Ela"));
        assertFalse(AppletSession.text(session.applet).contains("od Eli"));
    }

    @Test
    public void aRightClickOnANickOpensItsMenuWhoseIgnorujIgnoresIt() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final ChatPane chat = session.applet.chatView.chat;
        String me = TextCodec.encodeText("Ala");
        session.serverSends(me, ":irc.stub 353 " + me + " = #kawiarnia :" + me + " " + TextCodec.encodeText("Ola"));
        session.serverSends(me, ":irc.stub 366 " + me + " #kawiarnia :End of NAMES list");
        AppletSession.waitFor("Ola listed", () -> chat.userList.isShowing() && chat.userList.containsUser("Ola"));
        // A real right-click and a click on the menu's first entry, as a user makes them (the frame is at the screen's corner).
        ListCanvas list = AppletSession.find(chat.userList, ListCanvas.class).get(0);
        int row = (Integer) AppletSession.get(list, "rowHeight");
        Point olaRow = list.getLocationOnScreen();
        olaRow.translate(10, row + row / 2);
        Robot robot = new Robot();
        robot.setAutoDelay(50);
        robot.mouseMove(olaRow.x, olaRow.y);
        robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
        robot.waitForIdle();
        Thread.sleep(500);
        robot.mouseMove(olaRow.x + 15, olaRow.y + 10);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        AppletSession.waitFor("Ola ignored", () -> session.applet.windowManager.ignoredNicks.containsKey("Ola"));
    }
}
