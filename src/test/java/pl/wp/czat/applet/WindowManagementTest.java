/*
 * Opens the chat from czat2 and drives the maximize, own-room and exit buttons and window-closing
 * events. It then checks the frames, labels and window titles that result. A copy of everything
 * printed to System.out is kept in printed. Once login() turns verboseFlag on, the lines sent to
 * the server appear there after " >> Do serwera: ", so sent() can test whether a line went out
 * after a given offset. @Before installs the copy and @After restores the saved stream.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J26: maximizing, leaving and closing windows, and the blinking title of an unread one. */
public class WindowManagementTest {
    private AppletSession session;
    /**
     * The buffer grows for the whole test, and offsets into its text mark where a step began.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Set by tee() and restored by close(), so later tests print to the real stream again.
     */
    private PrintStream saved;

    /** Keeps a copy of System.out: the lines the applet sends, with verboseFlag on. */
    @Before
    public void tee() {
        saved = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                // Each byte goes to both streams, so the console output stays visible, and the
                // PrintStream flushes automatically.
                saved.write(b);
            }
        }, true));
    }

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
        // Restored after session.close(), so output printed while closing is still copied.
        System.setOut(saved);
    }

    private ChatPane login() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        // Set after the login, so only lines sent from here on are printed with the marker.
        ChatConfig.verboseFlag = true;
        return session.applet.chatView.chat;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        AppletSession.waitFor(what, condition);
    }

    /** Whether the applet sent that line after the first from characters printed. */
    private Callable<Boolean> sent(final String line, final int from) {
        // indexOf from the offset ignores any earlier copy of the same line that was printed
        // before the step began.
        return () -> printed.toString().indexOf(" >> Do serwera: " + line, from) >= 0;
    }

    private static Callable<Boolean> showing(final String title, final boolean shown) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Comparing membership with shown lets one helper wait either for a window to
                // appear or for it to go.
                return AppletSession.windowTitles().contains(title) == shown;
            }
        };
    }

    @Test
    public void maximizeMovesTheRoomIntoAScreenSizeFrameAndClosingItBringsItBack() throws Exception {
        ChatPane chat = login();
        AppletSession.clickAt(AppletSession.control(chat, "maximizeButton"), 2, 2);
        waitFor("the frame", showing("Kawiarnia", true));
        final ChatWindow frame = AppletSession.showing(ChatWindow.class);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame takes the full screen width and the screen height less 10.
        assertEquals(new Dimension(screen.width, screen.height - 10), frame.getSize());
        // Exactly one canvas has moved into the frame, while the applet keeps the two labels
        // checked below.
        assertEquals(1, AppletSession.find(frame, ChatCanvas.class).size());
        List<String> labels = new ArrayList<String>();
        for (Label l : AppletSession.find(session.applet, Label.class))
            labels.add(l.getText());
        assertTrue(labels.toString(), labels.contains("Czat otwarty w nowym oknie") && labels.contains("Przejdź do okna"));

        // Closing is simulated with a WINDOW_CLOSING event on the event thread, the event a user's
        // close produces.
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        waitFor("the frame to go", showing("Kawiarnia", false));
        // After the frame closes, the canvas is back in the applet, and only once.
        assertEquals(1, AppletSession.find(session.applet, ChatCanvas.class).size());
        assertTrue(chat.isOpen());
    }

    @Test
    public void settingAllRoomsOfflineWithFalseReleasesThem() throws Exception {
        login();
        // With false the rooms are released and the applet shows its goodbye label.
        session.applet.windowManager.shutdownAll(false);
        waitFor("the goodbye", () -> AppletSession.find(session.applet, Label.class).stream()
                .anyMatch(l -> l.getText().equals("Dziękujemy za miłą zabawę.")));
    }

    @Test
    public void closingAPopupRoomPartsItAndLeavingTheMainOneSavesThenQuits() throws Exception {
        ChatPane chat = login();
        AppletSession.clickAt(AppletSession.control(chat, "ownRoomButton"), 2, 2);
        waitFor("the mini-chat", showing("Ala - mini czat", true));
        final ChatWindow frame = AppletSession.showing(ChatWindow.class);
        // The offset is taken before closing, so only a PART caused by that close matches.
        int from = printed.toString().length();
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        waitFor("PART", sent("PART #prywatny_bala|80", from));
        waitFor("the mini-chat to go", showing("Ala - mini czat", false));

        from = printed.toString().length();
        AppletSession.clickAt(AppletSession.control(chat, "exitButton"), 2, 2);
        waitFor("QUIT", sent("QUIT", from));
        String out = printed.toString().substring(from);
        int save = out.indexOf(" >> Do serwera: SQUERY WPServ :USTUS Ala");
        // The settings must go out with USTUS before QUIT does.
        assertTrue(out, save >= 0 && save < out.indexOf(" >> Do serwera: QUIT"));
    }

    @Test
    public void anUnreadPrivateWindowBlinksItsTitle() throws Exception {
        // Set before login, so the wpserv peer's private message opens its own window.
        ChatConfig.botPatternsB = new String[] { "wpserv" };
        login();
        AppletSession.Peer service = new AppletSession.Peer(session, "wpserv");
        service.send("PRIVMSG bala|80 :{a}{b}{c}{d}Dzien dobry wszystkim");
        waitFor("the private window", showing("Example Portal", true));
        final ChatWindow priv = AppletSession.showing(ChatWindow.class);
        waitFor("its input drawn, which takes the focus", () -> !AppletSession.find(priv, RichTextField.class).isEmpty()
                && AppletSession.get(AppletSession.find(priv, RichTextField.class).get(0), "painter") != null);
        final Frame main = session.host.getFrame();
        EventQueue.invokeAndWait(() -> { main.toFront(); main.requestFocus(); });
        // The private window must report itself unfocused before the next message arrives, so the
        // blink is tested on a window that lost focus.
        waitFor("the private window left", () -> main.isActive() && !(Boolean) AppletSession.get(priv, "focused"));
        service.send("PRIVMSG bala|80 :{a}{b}{c}{d}Jeszcze jedna wiadomosc");
        // A blank title followed by the title coming back is one blink of the unread window.
        waitFor("a blank title", () -> priv.getTitle().isEmpty());
        waitFor("the title back", () -> priv.getTitle().equals("Example Portal"));
    }
}
