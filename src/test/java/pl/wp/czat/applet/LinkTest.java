/*
 * Checks the addresses the chat applet asks its host to open, and the print request it hands to
 * the page's script. It does this by capturing what the host prints to System.out while one
 * control is clicked. Each test builds an AppletSession from a page, logs in, and clicks a button,
 * the chat canvas or a dialog's link button. It then looks for a "showDocument url target" or
 * "call openPrint" line in the captured text. The @After method closes whichever session the test
 * created.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

/** J25: the links the applet asks its host (the browser) to open, and print through the page's script. */
public class LinkTest {
    /**
     * Set by each test; it stays null if a test fails before creating it, which is why close()
     * checks it.
     */
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    /** What the host printed (showDocument url target) while c was clicked at x,y. */
    private static String clickAndSee(Component c, int x, int y) throws Exception {
        // The host's requests only show up on System.out, so the stream is swapped for a buffer
        // around the one click.
        PrintStream saved = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush makes every printed line land in the buffer before it is read back.
        System.setOut(new PrintStream(seen, true));
        try {
            AppletSession.clickAt(c, x, y);
        } finally {
            // Restoring in finally keeps a failing click from leaving System.out redirected for
            // later tests and for JUnit's own output.
            System.setOut(saved);
        }
        return seen.toString();
    }

    @Test
    public void helpAndTelechatOpenInANewBrowserWindow() throws Exception {
        session = new AppletSession("czat2-telechat.html");
        session.loginAndWait("Ala");
        ChatPane chat = session.applet.chatView.chat;
        String help = clickAndSee(AppletSession.control(chat, "helpButton"), 2, 2);
        // The help address is built from the local web server's port, so help resolves against the
        // host that served the page and opens in a new window (_blank).
        assertTrue(help, help.contains("showDocument http://127.0.0.1:" + session.web.getPort() + "/pomoc.html _blank"));
        String telechat = clickAndSee((Component) AppletSession.get(chat, "telechatButton"), 2, 2);
        assertTrue(telechat, telechat.contains("showDocument http://telechat.example/sprobuj.html _blank"));
    }

    @Test
    public void theStreamGalleryAndBackgroundTheServiceNamesOpenOnClick() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        AppletSession.Peer service = new AppletSession.Peer(session, "wpserv");
        service.send("NOTICE bala|80 :#kawiarnia?CZATINFO?x&y&stream.example/tv&Temat&galeria.example/g&");
        service.send("NOTICE bala|80 :#kawiarnia?BACKIMAGE?tlo.gif&http%3A%2F%2Fsponsor.example%2F");
        ChatPane chat = session.applet.chatView.chat;
        // The stream replaces the current page (_self), while the gallery below opens a new window
        // (_blank).
        assertTrue(clickAndSee(AppletSession.control(chat, "streamButton"), 2, 2).contains("showDocument http://stream.example/tv _self"));
        assertTrue(clickAndSee(AppletSession.control(chat, "galleryButton"), 2, 2).contains("showDocument http://galeria.example/g _blank"));

        final ChatCanvas canvas = AppletSession.find(session.applet, ChatCanvas.class).get(0);
        // The poll repaints on every call and waits until the canvas's linkRight is positive,
        // which happens only once the background picture has been drawn; until then no click area
        // exists.
        AppletSession.waitFor("the background drawn", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                canvas.repaint();   // as the next line shown would: the picture's arrival does not repaint
                return (Integer) AppletSession.get(canvas, "linkRight") > 0;
            }
        });
        // The corner at 2,2 lies beside the picture, so a click there must request nothing.
        assertFalse("beside the picture", clickAndSee(canvas, 2, 2).contains("showDocument"));
        // The centre of the canvas falls inside the picture, so it opens the sponsor link in the
        // named background window.
        String centre = clickAndSee(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
        assertTrue(centre, centre.contains("showDocument http://sponsor.example/ _czat_applet_background"));
    }

    @Test
    public void printHandsTheChatsLinesToThePagesScript() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        // Waiting for the message of the day ensures the chat has lines to print.
        AppletSession.waitFor("the message of the day", () -> AppletSession.text(session.applet).contains("Nothing said here leaves this machine."));
        String print = clickAndSee(AppletSession.control(session.applet.chatView.chat, "printButton"), 2, 2);
        // Printing goes through the page script's openPrint, with the chat's lines as HTML
        // beginning with an h1 heading.
        assertTrue(print, print.startsWith("call openPrint [<h1>") && print.contains("Witamy na czacie.")
                && print.contains("Nothing said here leaves this machine."));
    }

    @Test
    public void aMessageDialogsLinkButtonOpensItsAddress() throws Exception {
        session = new AppletSession("czat2.html");
        // The dialog is built directly with a link label ("regulamin") and its address, so the
        // test needs no server message.
        PasswordDialog dialog = new PasswordDialog(session.applet, "Regulamin", new String[] { "Zobacz regulamin." }, "OK",
                "regulamin", "http://regulamin.example/", ChatConfig.textBgColor);
        Button link = null;
        // The link button is found by its label; if several buttons matched, the last one would
        // win.
        for (Button b : AppletSession.find(dialog, Button.class))
            if ("regulamin".equals(b.getLabel()))
                link = b;
        assertNotNull("the link button", link);
        PrintStream saved = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            // actionPerformed is called on the test thread instead of clicking, so the request is
            // printed before System.out is restored.
            dialog.actionPerformed(new ActionEvent(link, ActionEvent.ACTION_PERFORMED, "regulamin"));
        } finally {
            System.setOut(saved);
        }
        assertTrue(seen.toString(), seen.toString().contains("showDocument http://regulamin.example/ _blank"));
    }
}
