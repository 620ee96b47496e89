/*
 * Checks that nicks matching the service patterns stay out of the room's nick list, that a private
 * message from one opens a window titled with the service's display name, and that
 * TextCodec.decodeText gives that name while NickInfo refuses to wrap such a nick.
 * ChatConfig.botPatternsB is a static setting, so each test sets it before it relies on it.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** J27: nicks starting with 'w' are the service and its bots. */
public class BotTest {
    /**
     * Only the first test creates a session, so the field stays null in the second.
     */
    private AppletSession session;

    @After
    public void close() throws Exception {
        // The null check covers the test that never opens a session.
        if (session != null)
            session.close();
    }

    @Test
    public void serviceNicksAreNeverListedAndTheirPrivsOpenAWindow() throws Exception {
        ChatConfig.botPatternsB = new String[0];               // none but what the page gives: the stand-in's service, wpserv
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final ChatPane chat = session.applet.chatView.chat;
        AppletSession.control(chat, "privateChatButton");   // the room's controls are all there
        // A NAMES reply (353) followed by its end (366) fills the list with two ordinary nicks and
        // two service nicks.
        session.serverSends("bala|80", ":irc.stub 353 bala|80 = #kawiarnia :bala|80 wpserv bola|80 wstraszak");
        session.serverSends("bala|80", ":irc.stub 366 bala|80 #kawiarnia :End of NAMES list");
        // Waiting for Ola proves the reply has been applied before the list is checked for what it
        // left out.
        AppletSession.waitFor("Ola on the list", new Callable<Boolean>() {
            public Boolean call() {
                return chat.userList.findUsers("O").contains("Ola");
            }
        });
        // Joining the three lookups into one string checks them in a single assertion: "[Ala][][]"
        // means only Ala matched "A", and nothing matched "S" or "w".
        assertEquals("[Ala][][]", "" + chat.userList.findUsers("A") + chat.userList.findUsers("S") + chat.userList.findUsers("w"));

        // The window title expected here is the name the second test gets from decodeText for a
        // service nick.
        new AppletSession.Peer(session, "wpserv").send("PRIVMSG bala|80 :{a}{b}{c}{d}Dzien dobry wszystkim");
        AppletSession.waitFor("the service's window", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ChatWindow w = AppletSession.showing(ChatWindow.class);
                return w != null && "Example Portal".equals(w.getTitle()) && AppletSession.text(w).contains("dobry wszystkim");
            }
        });
        assertTrue(AppletSession.text(AppletSession.showing(ChatWindow.class)).contains("Podłączony!"));
    }

    @Test
    public void aServiceNameIsNeverDecodedAndNeverMadeAListEntry() throws Exception {
        // One pattern with a trailing '*' and one exact name.
        ChatConfig.botPatternsB = new String[] { "wp*", "wbot" };
        // "Wpserv" starts with a capital W and still yields the service name.
        assertEquals("Example Portal", TextCodec.decodeText("Wpserv"));
        assertEquals("Example Portal", TextCodec.decodeText("wbot"));
        // "wbot2" matches neither "wp*" nor the exact "wbot", so it is decoded like any other
        // nick.
        assertEquals("Straszak", TextCodec.decodeText("wbot2"));
        assertEquals("Ala", TextCodec.decodeText("bala|80"));
        try {
            // The constructor throws the checked IllegalAccessException for a service nick, so
            // fail runs only if none is thrown.
            new NickInfo("wbot");
            fail("a service nick became a list entry");
        } catch (IllegalAccessException expected) {
        }
    }
}
