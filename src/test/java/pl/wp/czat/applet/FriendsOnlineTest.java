package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * J15: friends restored at login are looked up with ISON; the 303 reply marks who is on (flags 1
 * seen, 2 online, 4 offline), announces them and opens the compact friends window.
 */
public class FriendsOnlineTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void aFriendWhoIsOnIsAnnouncedAndListed() throws Exception {
        session = new AppletSession("czat2.html");
        AppletSession.Peer earlier = new AppletSession.Peer(session, TextCodec.encodeText("Ala"));
        // Ala's last visit saved the default options (311: friends popup and presence notes on)
        // and two friends.
        earlier.send("SQUERY WPServ :USTUS Ala\u0001311\u0001<b>\u0002");
        earlier.send("SQUERY WPServ :USTPR Ala\u0001Ola\u0001Ewa\u0003");
        earlier.send("QUIT");
        earlier.expect("ERROR");
        new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        session.loginAndWait("Ala");
        AppletSession.waitFor("the online note", () -> AppletSession.text(session.applet).contains("Ola jest na czacie!"));
        AppletSession.waitFor("the compact friends window", () -> AppletSession.showing(CompactFriendsWindow.class) != null);
        assertTrue(AppletSession.windowTitles().contains("Przyjaciele"));
        assertEquals(Integer.valueOf(1 | 2), session.applet.windowManager.nickLevels.get("Ola"));
        assertEquals(Integer.valueOf(4), session.applet.windowManager.nickLevels.get("Ewa"));
        assertFalse(AppletSession.text(session.applet).contains("Ewa"));
    }
}
