package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Label;

import org.junit.After;
import org.junit.Test;

/**
 * J7: the main channel window's title, nick list, count and moderation notes. The applet's join
 * request has no command word (host.md 0.2), so the stand-in never puts it on a channel; the
 * lines a server sends on a join (332, 353, 366) and to members (MODE, PART) are sent to it by
 * hand. The moderation state and the count come from real requests (MODE, COUNT).
 */
public class ChannelWindowTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void topicNickListModesAndCount() throws Exception {
        session = new AppletSession("czat2.html");
        AppletSession.Peer mod = new AppletSession.Peer(session, TextCodec.encodeText("Moderator"));
        mod.send("SQUERY WPServ :MODERACJA_ON #kawiarnia");
        mod.expect("#kawiarnia?OPINFO?MODERACJA_ON&OK&OK");
        session.loginAndWait("Ala");
        final ChatPane room = session.applet.chatView.chat;
        final Label count = (Label) AppletSession.get(room, "onlineCountLabel");
        showsLine("UWAGA! Czat jest moderowany!");   // 324 +m, the reply to the login's MODE #kawiarnia

        String me = TextCodec.encodeText("Ala"), ola = TextCodec.encodeText("Ola"), jan = TextCodec.encodeText("Jan");
        session.serverSends(me, ":irc.stub 332 " + me + " #kawiarnia :Temat dnia");
        session.serverSends(me, ":irc.stub 353 " + ola + " = #kawiarnia :" + jan);   // not to me: ignored
        session.serverSends(me, ":irc.stub 353 " + me + " = #kawiarnia :" + me + " @" + ola + " " + jan);
        session.serverSends(me, ":irc.stub 366 " + me + " #kawiarnia :End of NAMES list");
        AppletSession.waitFor("the names", () -> "Osób na kanale: 3".equals(count.getText()));
        assertEquals("[Temat dnia]", java.util.Arrays.toString((String[]) AppletSession.get(AppletSession.get(room, "statusLabel"), "lines")));
        assertTrue(room.userList.toString().contains("PI[Ola,U["));
        assertTrue(room.userList.toString().contains("PI[Jan,null]"));

        session.serverSends(me, ":" + ola + "!o@127.0.0.1 PART #kawiarnia");
        session.serverSends(me, ":irc.stub MODE #kawiarnia +o " + jan);
        session.serverSends(me, ":irc.stub MODE #kawiarnia -m");
        showsLine("UWAGA! Czat od tej chwili juz nie jest moderowany!");
        AppletSession.waitFor("Ola gone, Jan op", () -> "Osób na kanale: 2".equals(count.getText())
                && !room.userList.containsUser("Ola") && room.userList.toString().contains("PI[Jan,U["));

        // +Q: only op/voice users stay listed; the count comes from COUNT / 270 (the stand-in says 0)
        session.serverSends(me, ":irc.stub MODE #kawiarnia +Q");
        AppletSession.waitFor("the count from 270", () -> "Osób na kanale: 0".equals(count.getText()));
        assertFalse(room.userList.containsUser("Ala"));
        assertTrue(room.userList.containsUser("Jan"));
    }

    private void showsLine(final String line) throws Exception {
        AppletSession.waitFor(line, () -> AppletSession.text(session.applet).contains(line));
    }
}
