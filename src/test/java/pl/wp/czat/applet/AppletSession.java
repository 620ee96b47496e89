package pl.wp.czat.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pl.wp.czat.stubs.AppletHost;
import pl.wp.czat.stubs.ChatServer;
import pl.wp.czat.stubs.WebHost;

/**
 * Test helper: the stand-in chat server and web host on loopback, the applet in its host on one
 * of the pages, and what a user sees of it (frames, dialogs, the lines of a ChatCanvas).
 * ChatConfig is static, so each test class runs in a JVM of its own (pom.xml, surefire).
 */
final class AppletSession {
    final ChatServer server;
    final WebHost web;
    final AppletHost host;
    final ChatApplet applet;

    AppletSession(String page) throws Exception {
        server = new ChatServer(0, new File("stubs/data")).start();
        web = new WebHost(0, new File("stubs/www"), server.getPort()).start();
        host = new AppletHost("http://127.0.0.1:" + web.getPort() + "/" + page);
        applet = (ChatApplet) host.open(null);
    }

    /** The login panel's nick field gets the nick, and Enter logs in (mode 2). */
    void login(String nick) throws Exception {
        waitFor("the connection object", new Callable<Boolean>() {
            public Boolean call() {
                return applet.chatSession != null;
            }
        });
        final TextField field = find(applet, TextField.class).get(0);
        field.setText(nick);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    /** Logs in and waits until the main view is registered and shows its nick label. */
    void loginAndWait(String nick) throws Exception {
        login(nick);
        waitFor("registration", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return applet.chatSession != null && Boolean.TRUE.equals(get(applet.chatSession, "registered"))
                        && applet.chatView.chat.isOpen();
            }
        });
    }

    void close() throws Exception {
        host.close();
        web.stop();
        server.close();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** The titles of the frames and dialogs now showing. */
    static List<String> windowTitles() {
        List<String> titles = new ArrayList<String>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                titles.add(w instanceof Frame ? ((Frame) w).getTitle() : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "");
        return titles;
    }

    /** A field of the program's own, private ones included. */
    static Object get(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException next) {
            }
        throw new NoSuchFieldException(name);
    }

    /** The text of every line a canvas holds, its tokens joined. */
    static String text(ChatCanvas canvas) throws Exception {
        StringBuilder all = new StringBuilder();
        Vector lines = (Vector) get(canvas, "lines");
        synchronized (lines) {
            for (Object line : lines) {
                for (Object token : (Vector) line)
                    if (token instanceof String)
                        all.append(token);
                all.append('\n');
            }
        }
        return all.toString();
    }

    static String text(Container root) throws Exception {
        StringBuilder all = new StringBuilder();
        for (ChatCanvas c : find(root, ChatCanvas.class))
            all.append(text(c));
        return all.toString();
    }

    /** A second client on the stand-in server, speaking the protocol by hand. */
    static final class Peer {
        final Socket socket;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        final OutputStream out;

        Peer(AppletSession session, String wireNick) throws Exception {
            socket = new Socket("127.0.0.1", session.server.getPort());
            out = socket.getOutputStream();
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            Thread reader = new Thread() {
                public void run() {
                    try {
                        for (String line; (line = in.readLine()) != null; )
                            lines.add(line);
                    } catch (Exception gone) {
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
            send("NICK " + wireNick);
            send("USER " + wireNick + " 0 * :peer");
            expect(" 376 ");
        }

        void send(String line) throws Exception {
            out.write((line + "\r\n").getBytes("ISO-8859-1"));
            out.flush();
        }

        /** The first line received that contains part; fails after 20 s. */
        String expect(String part) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
                if (line.contains(part))
                    return line;
            throw new AssertionError("no line with " + part);
        }
    }
}
