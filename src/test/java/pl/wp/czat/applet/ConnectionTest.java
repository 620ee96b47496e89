package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.stubs.ChatServer;

/** J4: a dropped connection and the reconnect, leaving the page, the keep-alive PING, a server that is down. */
public class ConnectionTest {
    private AppletSession session;
    private ChatServer again;

    @After
    public void close() throws Exception {
        ChatConfig.socketTimeout = 90000;
        if (session != null)
            session.close();
        if (again != null)
            again.close();
    }

    private boolean shows(String part) throws Exception {
        return AppletSession.text(session.applet).contains(part);
    }

    @Test
    public void aDroppedConnectionIsReportedAndRegisteredAgainAndLeavingSendsQuit() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final String me = TextCodec.encodeText("Ala");
        final Object first = AppletSession.client(session.server, me);
        ((Socket) AppletSession.get(first, "socket")).close();          // the server drops the client
        AppletSession.waitFor("Rozłączony", () -> shows("Rozłączony"));
        AppletSession.waitFor("the reconnect notice", () -> AppletSession.text(session.applet).matches("(?s).*Ponowne połączenie za [2-7] sekund.*"));
        AppletSession.waitFor("the new login", () -> AppletSession.client(session.server, me) != null && AppletSession.client(session.server, me) != first
                && Boolean.TRUE.equals(AppletSession.get(AppletSession.client(session.server, me), "registered")));
        AppletSession.waitFor("registered", () -> Boolean.TRUE.equals(AppletSession.get(session.applet.chatSession, "registered")));
        // The new registration's MOTD goes in again (as a history line, above the status lines).
        AppletSession.waitFor("the MOTD again", () -> AppletSession.text(session.applet).split("Nothing said here leaves this machine", -1).length == 3);

        List<String> sent = session.recordSent();
        session.applet.stop();                        // leaving the page: the plug-in calls stop, then destroy
        AppletSession.waitFor("QUIT", () -> sent.contains("QUIT :Aplet sie nagadal i mowi adios"));
        session.host.close();
        AppletSession.waitFor("the end of the connection thread", () -> !((Thread) session.applet.chatSession).isAlive());
        AppletSession.waitFor("the server's side closed", () -> AppletSession.client(session.server, me) == null);
    }

    @Test
    public void anIdleConnectionIsKeptAliveWithPings() throws Exception {
        ChatConfig.socketTimeout = 700;
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        List<String> sent = session.recordSent();
        // Each read timeout sends a PING; the stand-in's PONG clears it, so the next one pings again.
        AppletSession.waitFor("two PINGs", () -> java.util.Collections.frequency(new java.util.ArrayList<String>(sent), "PING :Czat-Applet") >= 2);
        assertFalse(shows("Rozłączony"));
    }

    @Test
    public void aServerThatIsDownIsReportedAndJoinedWhenItIsBack() throws Exception {
        session = new AppletSession("czat2.html");
        int port = session.server.getPort();
        session.server.close();
        session.login("Ala");
        // After a full round of the ports (here one), a dialog naming the host and the ports.
        AppletSession.waitFor("the dialog", () -> AppletSession.windowTitles().contains("Problem z połączeniem"));
        PasswordDialog dialog = AppletSession.showing(PasswordDialog.class);
        assertEquals("[Nie udało się połączyć z serwerem, 127.0.0.1, na żadnym z portów, " + port + "]",
                java.util.Arrays.toString((String[]) AppletSession.get(AppletSession.get(dialog, "textArea"), "lines")));
        again = new ChatServer(port, new File("stubs/data")).start();
        AppletSession.waitFor("the login", () -> AppletSession.client(again, TextCodec.encodeText("Ala")) != null
                && Boolean.TRUE.equals(AppletSession.get(AppletSession.client(again, TextCodec.encodeText("Ala")), "registered")));
    }
}
