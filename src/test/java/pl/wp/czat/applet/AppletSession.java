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

    /**
     * The login panel's nick field gets the nick, and Enter logs in (mode 2), once run() has hidden
     * the chat behind the panel (ChatApplet:399).
     */
    void login(String nick) throws Exception {
        waitFor("the chat hidden behind the login panel", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return applet.chatSession != null && !((Component) get(applet, "contentPanel")).isVisible();
            }
        });
        final TextField field = find(applet, TextField.class).get(0);
        field.setText(nick);
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
    }

    /**
     * Logs in and waits until the main view is registered and its initGui has run to its end (its
     * room tree shows rows), so its buttons listen.
     */
    void loginAndWait(String nick) throws Exception {
        login(nick);
        waitFor("registration", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return applet.chatSession != null && Boolean.TRUE.equals(get(applet.chatSession, "registered"))
                        && applet.chatView.chat.isOpen();
            }
        });
        waitFor("the main view's GUI", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<pl.wp.czat.applet.list.TreeCanvas> trees = find(applet, pl.wp.czat.applet.list.TreeCanvas.class);
                return !trees.isEmpty() && ((Integer) get(trees.get(0), "itemCount")).intValue() > 0;
            }
        });
    }

    void close() throws Exception {
        host.close();
        web.stop();
        server.close();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 30000, condition);
    }

    /** As above, for something known to take longer (e.g. a mode-1 ticket, about 15 s without JavaScript). */
    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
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

    /** The text of every canvas in root; none ("") when root is null, e.g. a frame not showing at the moment. */
    static String text(Container root) throws Exception {
        StringBuilder all = new StringBuilder();
        if (root == null)
            return "";
        for (ChatCanvas c : find(root, ChatCanvas.class))
            all.append(text(c));
        return all.toString();
    }

    /** A mouse press and release on c, posted to the AWT queue (so a modal dialog it opens does not block the caller). */
    static void click(Component c) {
        java.awt.EventQueue q = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
        long t = System.currentTimeMillis();
        q.postEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, t, 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        q.postEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, t, 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
    }

    /** A key event (KEY_PRESSED or KEY_RELEASED) of that key code, dispatched to c on the AWT thread. */
    static void key(final Component c, final int id, final int code) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, code == KeyEvent.VK_ENTER ? '\n' : KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** The showing frame of that title, or null. */
    static Frame frame(String title) {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle()))
                return (Frame) w;
        return null;
    }

    /** The first showing window of that type, or null. */
    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    /** The stand-in server sends a raw line to the client of that wire nick: what no request makes it send (e.g. a 353, as nobody can join). */
    void serverSends(String wireNick, String line) throws Exception {
        Object client = client(server, wireNick);
        java.lang.reflect.Method send = client.getClass().getDeclaredMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(client, line);
    }

    /** The stand-in server's client of that wire nick, or null. */
    static Object client(ChatServer server, String wireNick) throws Exception {
        synchronized (server) {
            return ((java.util.Map<?, ?>) get(server, "clients")).get(wireNick);
        }
    }

    /** The labels of the rows a room tree shows, top to bottom. */
    static List<String> rows(pl.wp.czat.applet.list.TreeCanvas tree) throws Exception {
        Object[] items = (Object[]) get(tree, "items");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < (Integer) get(tree, "itemCount"); i++)
            rows.add((String) get(items[i], "label"));
        return rows;
    }

    /** A mouse press (clicks 1 or 2) on the row of a room tree with that label, posted to the AWT queue. */
    static void pressRow(pl.wp.czat.applet.list.TreeCanvas tree, String label, int clicks) throws Exception {
        int y = rows(tree).indexOf(label) * (Integer) get(tree, "rowHeight") + 2;
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new java.awt.event.MouseEvent(tree,
                java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y, clicks, false, java.awt.event.MouseEvent.BUTTON1));
    }

    /** Types text into c, one KEY_TYPED event a character, on the AWT thread; waits until handled. */
    static void type(final Component c, final String text) throws Exception {
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (char ch : text.toCharArray())
                    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
        });
    }

    /** A KEY_PRESSED of that key code with modifiers (e.g. InputEvent.CTRL_MASK) to c, on the AWT thread; waits until handled. */
    static void press(final Component c, final int code, final int modifiers) throws Exception {
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** A press, release and click at x,y on c, dispatched on the AWT thread; returns when its listeners have run. */
    static void clickAt(final Component c, final int x, final int y) throws Exception {
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                for (int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
                    c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1));
            }
        });
    }

    /** A control of a room (the named ChatPane field), once the room listens to its clicks (initGui adds them last). */
    static Component control(final ChatPane room, final String field) throws Exception {
        waitFor(field, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Component c = (Component) get(room, field);
                return c != null && java.util.Arrays.asList(c.getMouseListeners()).contains(room);
            }
        });
        return (Component) get(room, field);
    }

    /** From now on, every line the applet sends to the server is also added to the returned list (a tee on its connection's writer). */
    List<String> recordSent() throws Exception {
        final List<String> sent = java.util.Collections.synchronizedList(new ArrayList<String>());
        Field output = IrcConnection.class.getDeclaredField("output");
        output.setAccessible(true);
        output.set(applet.chatSession, new java.io.PrintWriter((java.io.PrintWriter) output.get(applet.chatSession), true) {
            public void println(String line) {
                sent.add(line);
                super.println(line);
            }
        });
        return sent;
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
