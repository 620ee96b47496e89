package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

/**
 * J8: composing in the room's RichTextField and sending. As written the sent line loses its first
 * three characters (host.md 0.2); nobody is on a channel, so the stand-in answers a channel line
 * with 404. A line whose fourth character is '/' goes to the nick after it, where a peer sees
 * the wire markup.
 */
public class ComposeSendTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void styledTextGoesOutAsMarkup() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        AppletSession.Peer ola = new AppletSession.Peer(session, TextCodec.encodeText("Ola"));
        String me = TextCodec.encodeText("Ala");
        session.serverSends(me, ":irc.stub 353 " + me + " = #kawiarnia :" + me + " " + TextCodec.encodeText("Ola"));
        session.serverSends(me, ":irc.stub 366 " + me + " #kawiarnia :End of NAMES list");
        final ChatPane room = session.applet.chatView.chat;
        final RichTextField input = room.input;
        AppletSession.waitFor("the nick list and a painted input", () -> room.userList.containsUser("Ola")
                && AppletSession.get(input, "painter") != null);

        java.util.List<String> sent = session.recordSent();
        AppletSession.type(input, "Ala ma ");
        AppletSession.press(input, KeyEvent.VK_B, InputEvent.CTRL_MASK);
        AppletSession.type(input, "kota");
        AppletSession.press(input, KeyEvent.VK_B, InputEvent.CTRL_MASK);
        AppletSession.type(input, " i psa");
        assertEquals("Ala ma <b>kota</b> i psa", input.getText());
        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        AppletSession.waitFor("the 404 reply", () -> AppletSession.text(session.applet).contains("Nie masz tutaj prawa głosu."));
        assertTrue(sent.toString(), sent.contains("PRIVMSG #kawiarnia : ma <b>kota</b> i psa"));
        assertTrue(AppletSession.text(session.applet).contains(" Ala \0" + "9<4>kota\0" + "9<3> i psa"));   // the echo

        AppletSession.type(input, "xyz/Ola ");
        AppletSession.press(input, KeyEvent.VK_I, InputEvent.CTRL_MASK);
        AppletSession.type(input, "czesc O");
        AppletSession.press(input, KeyEvent.VK_TAB, 0);   // completes the nick from the list
        AppletSession.click(AppletSession.control(room, "colorButton"));
        AppletSession.waitFor("the colour picker", () -> session.applet.colorDialog != null
                && ((ColorGridCanvas) session.applet.colorDialog.getComponent(0)).rows == 5);
        final ColorGridCanvas grid = (ColorGridCanvas) session.applet.colorDialog.getComponent(0);
        AppletSession.clickAt(grid, grid.gridX + 45, grid.gridY + 25);   // row 1, column 2: kolor8
        AppletSession.type(input, "!");
        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        assertTrue(ola.expect(" PRIVMSG ").endsWith(" PRIVMSG " + TextCodec.encodeText("Ola") + " :<i>czesc Ola <color=\"kolor8\">!"));

        AppletSession.press(input, KeyEvent.VK_UP, 0);   // history
        assertEquals("xyz/Ola <i>czesc Ola <color=\"kolor8\">!", input.getText());
    }

    @Test
    public void selectionAndCaretStayInsideTheText() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final RichTextField input = session.applet.chatView.chat.input;
        AppletSession.waitFor("a painted input", () -> AppletSession.get(input, "painter") != null);

        // Shift+Left at the start selects nothing, so the next character goes in there.
        AppletSession.type(input, "la ma kota");
        AppletSession.press(input, KeyEvent.VK_HOME, 0);
        AppletSession.press(input, KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
        AppletSession.type(input, "A");
        assertEquals("Ala ma kota", input.getText());

        // Enter with a selection sends the line; the next line is typed from the start.
        AppletSession.press(input, KeyEvent.VK_END, 0);
        AppletSession.press(input, KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        AppletSession.type(input, "de");
        assertEquals("de", input.getText());

        // A selection before a later run of the row paints.
        java.awt.EventQueue.invokeAndWait(() -> input.setBold(true));
        AppletSession.type(input, "fg");
        AppletSession.press(input, KeyEvent.VK_HOME, 0);
        AppletSession.press(input, KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK);
        final java.awt.Graphics g = new java.awt.image.BufferedImage(400, 60, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics();
        java.awt.EventQueue.invokeAndWait(() -> input.paint(g));

        // A relayout replaces the caret blinker, and the old one stops.
        final Object old = AppletSession.get(input, "painter");
        input.requestRelayout();
        input.repaint();
        AppletSession.waitFor("a new blinker", () -> AppletSession.get(input, "painter") != old);
        AppletSession.waitFor("the old blinker to stop", 3000, () -> !((Thread) old).isAlive());

        // Without wrapping, a click inside the first character puts the caret before it.
        final RichTextField line = new RichTextField(200, 23, session.applet.chatView.chat);
        final java.awt.Frame frame = new java.awt.Frame();
        frame.add(line);
        frame.pack();
        frame.setVisible(true);
        AppletSession.waitFor("a painted one-line input", () -> AppletSession.get(line, "painter") != null);
        AppletSession.type(line, "abc");
        AppletSession.clickAt(line, 6, 10);
        AppletSession.type(line, "x");
        assertEquals("xabc", line.getText());
        frame.dispose();
    }
}
