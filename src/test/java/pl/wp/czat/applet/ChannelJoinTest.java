/*
 * Each test starts from a session logged in as Ala, with outgoing lines recorded from then on. The
 * tests open a room from the tree, ask for a room the tree does not know, and receive the server's
 * ban (474) and key (475) replies to a join. After each test the session is closed and every
 * top-level window is disposed.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.wp.czat.applet.list.TreeCanvas;

/** J6: joining a room from the room tree; the refusal of a room the tree does not know; the replies to a join. */
public class ChannelJoinTest {
    private AppletSession session;
    /**
     * Holds only what is sent after login, because recording starts after loginAndWait.
     */
    private List<String> sent;

    @Before
    public void login() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        sent = session.recordSent();
    }

    @After
    public void close() throws Exception {
        session.close();
        // Room frames and dialogs are top-level windows, so they are disposed here so that none
        // carries over into the next test.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    @Test
    public void aRoomChosenInTheTreeOpensItsFrameAndAsksToJoin() throws Exception {
        final TreeCanvas tree = AppletSession.find(session.applet, TreeCanvas.class).get(0);
        // A single press opens the folder, and the wait is for its rooms to appear.
        AppletSession.pressRow(tree, "Towarzyskie", 1);
        AppletSession.waitFor("the rooms of Towarzyskie", () -> AppletSession.rows(tree).contains("Nocny czat"));
        // A double press on a room row opens it.
        AppletSession.pressRow(tree, "Nocny czat", 2);
        AppletSession.waitFor("the frame", () -> AppletSession.windowTitles().contains("Nocny czat"));
        AppletSession.waitFor("MODE", () -> sent.contains("MODE #nocny"));
        // As written the join request has no command word (blank literal, IrcConnection:407): the bare name goes out.
        assertTrue(sent.toString(), sent.contains("#nocny"));
    }

    @Test
    public void aRoomTheTreeDoesNotKnowIsRefused() throws Exception {
        // The refused call leaves no channel, no frame and no outgoing line.
        assertFalse(session.applet.windowManager.openChannel("tajny", true, true, false));
        assertFalse(session.applet.windowManager.hasChannel("tajny"));
        assertFalse(AppletSession.windowTitles().contains("tajny"));
        // Searching the joined string finds the name inside any line, not just a whole line.
        assertFalse(sent.toString(), sent.toString().contains("tajny"));
    }

    @Test
    public void aBanIsShownAndAKeyIsAskedFor() throws Exception {
        // Server replies address the client by its encoded nick.
        String me = TextCodec.encodeText("Ala");
        session.serverSends(me, ":irc.stub 474 " + me + " #kawiarnia :Cannot join channel (+b)");
        AppletSession.waitFor("the ban line", () -> AppletSession.text(session.applet).contains("Niestety, na tym czacie masz bana."));
        // A key-required reply opens a PasswordDialog.
        session.serverSends(me, ":irc.stub 475 " + me + " #kawiarnia :Cannot join channel (+k)");
        AppletSession.waitFor("the key dialog", () -> AppletSession.showing(PasswordDialog.class) != null);
        // The field is read by reflection from the dialog.
        final TextField key = (TextField) AppletSession.get(AppletSession.showing(PasswordDialog.class), "passwordField");
        AppletSession.waitFor("the field to listen", () -> key.getKeyListeners().length > 0);   // added after it shows
        key.setText("tajne");
        AppletSession.press(key, KeyEvent.VK_ENTER, 0);
        // The expected line is the channel followed by the typed key.
        AppletSession.waitFor("the join with the key", () -> sent.contains("#kawiarnia tajne"));
        // The dialog closes after Enter.
        AppletSession.waitFor("the dialog gone", () -> AppletSession.showing(PasswordDialog.class) == null);
    }
}
