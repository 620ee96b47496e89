package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * J10: a channel PRIVMSG rendered in the room's ChatCanvas. Nobody is on a channel with the
 * stand-in (the join has no command word), so the server is made to send the line. As written
 * (host.md 0.2) a line from a user ('a'/'b' nick) is dropped or ends the WindowManager thread, so
 * the sender is a service ('w') nick, whose line loses its first four parts and then four characters.
 */
public class RenderIncomingTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void channelLineIsDrawnWithItsTags() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        String me = TextCodec.encodeText("Ala");
        AppletSession.waitFor("the canvas", () -> !AppletSession.find(session.applet, ChatCanvas.class).isEmpty());
        final ChatCanvas canvas = AppletSession.find(session.applet, ChatCanvas.class).get(0);
        session.serverSends(me, ":wpserv!w@irc.stub NOTICE " + me + " :#kawiarnia?CHANMOTD?Witaj+w+kawiarni");   // no colour tag
        AppletSession.waitFor("the room's note", () -> AppletSession.text(canvas).contains("Witaj w kawiarni"));
        assertTrue("untagged text is drawn in the default colour", drawnIn(canvas, ChatConfig.colorPalette[4]));

        session.serverSends(me, ":wbot!w@127.0.0.1 PRIVMSG #kawiarnia :{1}{2}{3}{4}....Hej <b>b</b> {I}i{/I} "
                + "<color=\"kolor8\">k {c=\"red\"}r <size=\"14\">d <size=\"40\">z <font=\"Courier New\">f {n}n <u>u</u> :) <inny>");
        AppletSession.waitFor("the line", () -> AppletSession.text(session.applet).contains("Hej "));
        String shown = AppletSession.text(session.applet);
        assertTrue(shown, shown.contains(" Straszak Hej \0" + "9<4>b\0" + "9<3>\0" + "9<5>i\0" + "9<6>\0" + "9<2#######kolor8>k "
                + "\0" + "9<2#######red>r \0" + "9<b#######14>d \0" + "9<b#######12>z \0" + "9<a#######Courier New>f "
                + "\0" + "9<7>n \0" + "9<8>u\0" + "9<9>{smile-normal}<inny>\n"));

        session.serverSends(me, ":wbot!w@127.0.0.1 PRIVMSG #kawiarnia :{1}{2}{3}{4}....Ala, jestes?");   // holds the own nick
        AppletSession.waitFor("the second line", () -> AppletSession.text(session.applet).contains("Ala, jestes?"));
        java.util.Vector lines = (java.util.Vector) AppletSession.get(canvas, "lines");
        assertFalse(((ValueFlag) ((java.util.Vector) lines.get(lines.size() - 2)).lastElement()).enabled);
        assertTrue(((ValueFlag) ((java.util.Vector) lines.lastElement()).lastElement()).enabled);   // drawn on grey
    }

    private static boolean drawnIn(final ChatCanvas canvas, java.awt.Color colour) throws Exception {
        java.awt.EventQueue.invokeAndWait(() -> canvas.paint(canvas.getGraphics()));
        java.awt.image.BufferedImage shown = (java.awt.image.BufferedImage) AppletSession.get(canvas, "paintBuffer");
        for (int y = 0; y < shown.getHeight(); y++)
            for (int x = 0; x < shown.getWidth(); x++)
                if (shown.getRGB(x, y) == colour.getRGB())
                    return true;
        return false;
    }
}
