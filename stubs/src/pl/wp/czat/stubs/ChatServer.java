/*
 * Stands in for the applet's chat server: an IRC server speaking the applet's dialect, with its
 * service WPServ (SQUERY requests, answered as NOTICEs from wpserv). It listens on 127.0.0.1
 * and knows only the lines the applet sends; any other line gets 421 (unknown command).
 * Nicks are the encoded wire nicks; nothing here decodes them.
 * Data: categories.txt (KATASK), rights.txt (service rights per channel), motd.txt.
 */
package pl.wp.czat.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class ChatServer implements Runnable {
    static final String NAME = "irc.stub";
    static final String SERVICE = "wpserv!wpserv@" + NAME;

    private final ServerSocket listener;
    private final Map<String, Client> clients = new HashMap<String, Client>();   // by nick
    private final List<String[]> categories = new ArrayList<String[]>();      // cat/chan rows
    private final Map<String, Channel> channels = new HashMap<String, Channel>(); // "#name"
    private final Map<String, Map<String, Integer>> rights = new HashMap<String, Map<String, Integer>>();
    private final Map<String, Saved> saved = new HashMap<String, Saved>();    // settings by nick
    private final Map<String, Integer> warnings = new HashMap<String, Integer>(); // "#chan nick"
    private final List<Ban> bans = new ArrayList<Ban>();
    private final List<String> motd = new ArrayList<String>();
    private final Random random = new Random();

    static final class Channel {
        final int id;
        final String title;
        String topic = "";
        boolean moderated;
        Channel(int id, String title) { this.id = id; this.title = title; }
    }

    static final class Saved {
        String[] status;                         // USTUS: state, style
        List<String> friends, ignored;           // USTPR, USTIG
    }

    static final class Ban {
        String channel, kind, value, by, reason;
        long expiry;                             // epoch seconds
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and reads its data from dataDir. */
    public ChatServer(int port, File dataDir) throws IOException {
        for (String line : readLines(new File(dataDir, "categories.txt"))) {
            String[] row = line.split(" ", 5);
            categories.add(row);
            if (row[0].equals("chan"))
                channels.put("#" + row[3].toLowerCase(), new Channel(Integer.parseInt(row[2]), row[4]));
        }
        for (String line : readLines(new File(dataDir, "rights.txt"))) {
            String[] row = line.split(" ");
            rightsOf("#" + row[0].toLowerCase()).put(row[1], Integer.decode(row[2]));
        }
        motd.addAll(readLines(new File(dataDir, "motd.txt")));
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() { return listener.getLocalPort(); }

    public ChatServer start() {
        Thread t = new Thread(this, "ChatServer");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException { listener.close(); }

    public void run() {
        try {
            while (true) {
                final Client c = new Client(listener.accept());
                Thread t = new Thread(c, "ChatServer client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
        }
    }

    public static void main(String[] args) throws Exception {
        ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 6667,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("chat server on 127.0.0.1:" + s.getPort());
        s.run();
    }

    static List<String> readLines(File f) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
        try {
            for (String l; (l = r.readLine()) != null; )
                if (l.trim().length() > 0 && !l.startsWith("#"))
                    lines.add(l.trim());
        } finally {
            r.close();
        }
        return lines;
    }

    private Map<String, Integer> rightsOf(String channel) {
        Map<String, Integer> m = rights.get(channel);
        if (m == null)
            rights.put(channel, m = new HashMap<String, Integer>());
        return m;
    }

    private int flags(String channel, String nick) {
        Integer f = rightsOf(channel).get(nick);
        return f == null ? 0 : f.intValue();
    }

    /** The dialect's text: ISO-8859-2 bytes, carried here as ISO-8859-1 chars. */
    static String wire(String s) {
        try {
            return new String(s.getBytes("ISO-8859-2"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlValue(String s) {
        try {
            return URLEncoder.encode(s, "ISO-8859-2");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One connection. Its lines are handled under the server's lock. */
    final class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        final String host;
        String nick, user, real, pass;
        boolean magicSent, registered;
        long signon = System.currentTimeMillis() / 1000, lastActive = signon;
        final Map<String, StringBuilder> chunks = new HashMap<String, StringBuilder>();

        Client(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
            host = s.getInetAddress().getHostAddress();
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.length() == 0)
                        continue;
                    synchronized (ChatServer.this) {
                        handle(line);
                    }
                    if (socket.isClosed())
                        break;
                }
            } catch (IOException gone) {
            } finally {
                synchronized (ChatServer.this) {
                    drop();
                }
            }
        }

        void drop() {
            if (nick != null && clients.get(nick) == this)
                clients.remove(nick);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void send(String line) {
            try {
                synchronized (out) {
                    out.write((line + "\r\n").getBytes("ISO-8859-1"));
                    out.flush();
                }
            } catch (IOException gone) {
                drop();
            }
        }

        void numeric(String code, String rest) {
            send(":" + NAME + " " + code + " " + (nick == null ? "*" : nick) + " " + rest);
        }

        String prefix() { return nick + "!" + user + "@" + host; }

        /** A service notice: <id>?<CMD>?<v1>&<v2>..., in chunks ending with '$' while more follow. */
        void service(String id, String cmd, List<String> values) {
            StringBuilder v = new StringBuilder();
            for (int i = 0; i < values.size(); i++)
                v.append(i > 0 ? "&" : "").append(urlValue(values.get(i)));
            String all = v.toString();
            do {
                int n = Math.min(all.length(), 400);
                String part = all.substring(0, n);
                all = all.substring(n);
                send(":" + SERVICE + " NOTICE " + nick + " :" + id + "?" + cmd + "?" + part + (all.length() > 0 ? "$" : ""));
            } while (all.length() > 0);
        }

        void opinfo(String chan, String cmd, String result, String code) {
            service(chan, "OPINFO", Arrays.asList(cmd, result, code));
        }

        void handle(String line) {
            lastActive = System.currentTimeMillis() / 1000;
            String[] p = parse(line);
            String cmd = p[0].toUpperCase();
            int n = p.length - 1;
            if (cmd.equals("NICK")) {
                nick(n > 0 ? p[1] : "");
            } else if (cmd.equals("PASS")) {
                if (registered)
                    numeric("462", ":You may not reregister");
                else if (n > 0)
                    pass = p[1];
            } else if (cmd.equals("USER")) {
                if (registered)
                    numeric("462", ":You may not reregister");
                else if (n < 4)
                    numeric("461", "USER :Not enough parameters");
                else {
                    user = p[1];
                    real = p[4];
                    if (nick != null)
                        register();
                }
            } else if (cmd.equals("PING")) {
                if (n > 0)
                    send(":" + NAME + " PONG " + NAME + " :" + p[1]);
                else
                    numeric("409", ":No origin specified");
            } else if (cmd.equals("PONG")) {
                return;
            } else if (cmd.equals("QUIT")) {
                send("ERROR :Closing Link: " + host + " (Quit: " + (n > 0 ? p[1] : "") + ")");
                drop();
            } else if (!registered) {
                numeric("451", ":You have not registered");
            } else if (cmd.equals("PRIVMSG") || cmd.equals("NOTICE")) {
                message(cmd, p, n);
            } else if (cmd.equals("ISON")) {
                StringBuilder on = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    for (String each : p[i].split(" "))
                        if (clients.containsKey(each) && clients.get(each).registered)
                            on.append(on.length() > 0 ? " " : "").append(each);
                if (n == 0)
                    numeric("461", "ISON :Not enough parameters");
                else
                    numeric("303", ":" + on);
            } else if (cmd.equals("WHOIS")) {
                whois(n > 0 ? p[n] : "");
            } else if (cmd.equals("INVITE")) {
                invite(p, n);
            } else if (cmd.equals("MODE") || cmd.equals("NAMES") || cmd.equals("COUNT") || cmd.equals("PART")) {
                channelRequest(cmd, n > 0 ? p[1] : "");
            } else if (cmd.equals("SQUERY")) {
                if (n < 2)
                    numeric("461", "SQUERY :Not enough parameters");
                else if (!p[1].equalsIgnoreCase("WPServ"))
                    numeric("408", p[1] + " :No such service");
                else
                    squery(p[2]);
            } else {
                numeric("421", p[0] + " :Unknown command");
            }
        }

        void nick(String wanted) {
            Client other = clients.get(wanted);
            if (!magicSent && wanted.length() > 0) {   // also before a 433: the client waits for MAGIC
                StringBuilder magic = new StringBuilder();
                for (int i = 0; i < 8; i++)
                    magic.append(Character.forDigit(random.nextInt(16), 16));
                send(":" + NAME + " MAGIC " + wanted + " :" + magic);
                magicSent = true;
            }
            if (wanted.length() == 0) {
                numeric("431", ":No nickname given");
            } else if (other != null && other != this) {
                numeric("433", wanted + " :Nickname is already in use");
            } else {
                if (nick != null && clients.get(nick) == this)
                    clients.remove(nick);
                if (registered)
                    send(":" + prefix() + " NICK :" + wanted);
                nick = wanted;
                clients.put(nick, this);
                if (user != null && !registered)
                    register();
            }
        }

        void register() {
            long now = System.currentTimeMillis() / 1000;
            for (Ban b : bans)
                if (b.expiry > now && (b.kind.equals("BANNICK") ? b.value.equals(nick) : b.value.equals(host))) {
                    kill(b);
                    return;
                }
            registered = true;
            numeric("001", ":Welcome to the chat " + prefix());
            numeric("002", ":Your host is " + NAME + ", running the stand-in server");
            numeric("003", ":This server was started today");
            numeric("004", NAME + " stub o mntQ");
            numeric("375", ":- " + NAME + " Message of the day -");
            for (String l : motd)
                numeric("372", ":- " + wire(l));
            numeric("376", ":End of MOTD command");
            for (Map.Entry<String, Map<String, Integer>> e : rights.entrySet()) {
                Integer f = e.getValue().get(nick);
                if (f != null)
                    service(e.getKey(), "UPRAWNIENIA", Arrays.asList(nick, f.toString()));
            }
            Saved s = saved.get(nick);
            if (s != null && s.status != null)
                service(nick, "USTUS", Arrays.asList(s.status));
            if (s != null && s.friends != null && !s.friends.isEmpty())
                service(nick, "USTPR", s.friends);
            if (s != null && s.ignored != null && !s.ignored.isEmpty())
                service(nick, "USTIG", s.ignored);
        }

        void message(String cmd, String[] p, int n) {
            if (n < 2) {
                if (cmd.equals("PRIVMSG"))
                    numeric(n == 0 ? "411" : "412", n == 0 ? ":No recipient given (PRIVMSG)" : ":No text to send");
                return;
            }
            String target = p[1], text = p[2];
            if (target.startsWith("#")) {
                if (cmd.equals("NOTICE"))
                    return;
                if (channels.containsKey(target.toLowerCase()))   // nobody is on a channel here
                    numeric("404", target + " :Cannot send to channel");
                else
                    numeric("401", target + " :No such nick/channel");
                return;
            }
            Client to = clients.get(target);
            if (to != null && to.registered)
                to.send(":" + prefix() + " " + cmd + " " + target + " :" + text);
            else if (cmd.equals("PRIVMSG"))
                numeric("401", target + " :No such nick/channel");
        }

        void whois(String who) {
            Client c = clients.get(who);
            if (c == null || !c.registered) {
                numeric("401", who + " :No such nick/channel");
            } else {
                numeric("311", c.nick + " " + c.user + " " + c.host + " * :" + c.real);
                numeric("317", c.nick + " " + (lastActive - c.lastActive) + " " + c.signon
                        + " :seconds idle, signon time");
            }
            numeric("318", who + " :End of WHOIS list");
        }

        void invite(String[] p, int n) {
            if (n < 2) {
                numeric("461", "INVITE :Not enough parameters");
                return;
            }
            Client to = clients.get(p[1]);
            if (to == null || !to.registered) {
                numeric("401", p[1] + " :No such nick/channel");
                return;
            }
            numeric("341", p[1] + " " + p[2]);
            to.send(":" + prefix() + " INVITE " + p[1] + " :" + p[2]);
        }

        /** MODE, NAMES, COUNT and PART: the client's join request has no command word, so no one is ever on a channel. */
        void channelRequest(String cmd, String name) {
            Channel ch = channels.get(name.toLowerCase());
            if (name.length() == 0)
                numeric("461", cmd + " :Not enough parameters");
            else if (cmd.equals("NAMES"))
                numeric("366", name + " :End of NAMES list");
            else if (ch == null)
                numeric("403", name + " :No such channel");
            else if (cmd.equals("MODE"))
                numeric("324", name + " +" + (ch.moderated ? "m" : ""));
            else if (cmd.equals("COUNT"))
                numeric("270", name + " :0");
            else
                numeric("442", name + " :You're not on that channel");
        }

        void squery(String text) {
            String[] w = text.split(" ");
            String what = w[0].toUpperCase();
            if (what.equals("KATASK") && w.length > 1 && w[1].matches("[0-9]+")) {
                category(w[1]);
            } else if ((what.equals("USTUS") || what.equals("USTPR") || what.equals("USTIG")) && w.length > 1) {
                settings(what, text.substring(what.length() + 1));
            } else if (what.equals("OP") && w.length > 3) {
                op(w[1], w[2], w[3]);
            } else if ((what.equals("TOPIC") || what.equals("PYTANIE")) && w.length > 1) {
                String[] t = text.split(" ", 3);
                if (what.equals("TOPIC"))
                    topic(t[1].toLowerCase(), t.length > 2 ? t[2] : "");
                else
                    question(t[1].toLowerCase(), t.length > 2 ? t[2] : "");
            } else if ((what.equals("MODERACJA_ON") || what.equals("MODERACJA_OFF")) && w.length > 1) {
                String chan = w[1].toLowerCase();
                Channel ch = channels.get(chan);
                if (allowed(chan, what, 0x18) && exists(chan, what, ch)) {
                    ch.moderated = what.endsWith("ON");
                    opinfo(chan, what, "OK", "OK");
                }
            } else if ((what.equals("KICK") || what.equals("WARN")) && w.length > 2) {
                String reason = w.length > 3 ? join(w, 3) : "";
                punish(what, w[1].toLowerCase(), w[2], 0, reason);
            } else if ((what.equals("BANIP") || what.equals("BANNICK")) && w.length > 3 && w[3].matches("[0-9]+")) {
                punish(what, w[1].toLowerCase(), w[2], Long.parseLong(w[3]), w.length > 4 ? join(w, 4) : "");
            } else {
                numeric("421", w[0] + " :Unknown command");
            }
        }

        void category(String cat) {
            StringBuilder kat = new StringBuilder(), czat = new StringBuilder();
            for (String[] row : categories)
                if (row[1].equals(cat)) {
                    StringBuilder b = row[0].equals("cat") ? kat : czat;
                    b.append(';').append(row[2]).append(',').append(escape(row[3]));
                    if (row[0].equals("chan"))
                        b.append(',').append(escape(row[4]));
                }
            if (kat.length() > 0)
                send(":" + SERVICE + " NOTICE " + nick + " :KATKAT;" + cat + wire(kat.toString()));
            if (czat.length() > 0)
                send(":" + SERVICE + " NOTICE " + nick + " :CZATKAT;" + cat + wire(czat.toString()));
            send(":" + SERVICE + " NOTICE " + nick + " :ENDKAT;" + cat);
        }

        /** USTUS nick^Astate^Astyle words, USTPR/USTIG nick^Aname^A...; ^B or ^C ends a list, a line without them is continued. */
        void settings(String what, String body) {
            int cut = body.indexOf('\u0001');
            String data = cut < 0 ? "" : body.substring(cut + 1);
            StringBuilder buf = chunks.get(what);
            if (buf == null)
                chunks.put(what, buf = new StringBuilder());
            else
                buf.append('\u0001');
            boolean last = data.endsWith("\u0002") || data.endsWith("\u0003");
            buf.append(last ? data.substring(0, data.length() - 1) : data);
            if (!last)
                return;
            chunks.remove(what);
            String[] parts = buf.toString().split("\u0001", -1);
            Saved s = saved.get(nick);
            if (s == null)
                saved.put(nick, s = new Saved());
            if (what.equals("USTUS")) {
                s.status = new String[] { parts[0], parts.length > 1 ? join(parts, 1) : "" };
            } else {
                List<String> names = new ArrayList<String>();
                for (String name : parts)
                    if (name.length() > 0)
                        names.add(name);
                if (what.equals("USTPR"))
                    s.friends = names;
                else
                    s.ignored = names;
            }
        }

        boolean allowed(String chan, String cmd, int mask) {
            if ((flags(chan, nick) & mask) != 0)
                return true;
            opinfo(chan, cmd, "ERR", "DENIED");
            return false;
        }

        boolean exists(String chan, String cmd, Object thing) {
            if (thing != null)
                return true;
            opinfo(chan, cmd, "ERR", "NOT_EXISTS");
            return false;
        }

        void op(String who, String level, String channelId) {
            String chan = null;
            for (Map.Entry<String, Channel> e : channels.entrySet())
                if (String.valueOf(e.getValue().id).equals(channelId) || e.getKey().equals(channelId.toLowerCase()))
                    chan = e.getKey();
            if (chan == null) {
                numeric("403", channelId + " :No such channel");
                return;
            }
            if (!allowed(chan, "OP", 0x10) || !level.matches("[0-9]+"))
                return;
            if (Integer.parseInt(level) == 0)
                rightsOf(chan).remove(who);
            else
                rightsOf(chan).put(who, Integer.valueOf(level));
            Client c = clients.get(who);
            if (c != null && c.registered)
                c.service(chan, "UPRAWNIENIA", Arrays.asList(who, level));
            if (c != this)
                service(chan, "UPRAWNIENIA", Arrays.asList(who, level));
            opinfo(chan, "OP", "OK", "OK");
        }

        void topic(String chan, String text) {
            Channel ch = channels.get(chan);
            if (allowed(chan, "TOPIC", 0x18) && exists(chan, "TOPIC", ch)) {
                ch.topic = text;
                opinfo(chan, "TOPIC", "OK", "OK");
            }
        }

        /** A guest-chat question goes to the users the rights give 0x8 (they receive questions). */
        void question(String chan, String text) {
            int sent = 0;
            for (Map.Entry<String, Integer> e : rightsOf(chan).entrySet()) {
                Client c = clients.get(e.getKey());
                if ((e.getValue().intValue() & 0x8) != 0 && c != null && c.registered) {
                    c.service(chan, "PYTANIE", Arrays.asList(nick, text));
                    sent++;
                }
            }
            if (sent > 0)
                opinfo(chan, "PYTANIE", "OK", "OK");
            else
                opinfo(chan, "PYTANIE", "ERR", "NOT_EXISTS");
        }

        void punish(String what, String chan, String who, long seconds, String reason) {
            int mask = what.equals("KICK") ? 0x14 : what.equals("WARN") ? 0x40 : what.equals("BANNICK") ? 0x80 : 0x100;
            if (!allowed(chan, what, mask))
                return;
            Client c = clients.get(who);
            if (reason.trim().length() == 0) {
                opinfo(chan, what, "ERR", "REASON_REQUIRED");
            } else if (!exists(chan, what, c != null && c.registered ? c : null)) {
                return;
            } else if (what.equals("BANNICK") && who.startsWith("a")) {
                opinfo(chan, what, "ERR", "REGISTERED_NICKS_ONLY");
            } else if (what.equals("KICK")) {
                c.send(":" + prefix() + " KICK " + chan + " " + who + " :" + nick + ":" + reason);
                opinfo(chan, what, "OK", "OK");
            } else if (what.equals("WARN")) {
                String key = chan + " " + who;
                int count = warnings.containsKey(key) ? warnings.get(key).intValue() + 1 : 1;
                warnings.put(key, Integer.valueOf(count));
                c.service(chan, "WARN", Arrays.asList(String.valueOf(count), reason));
                opinfo(chan, what, "OK", "OK");
            } else {
                Ban b = new Ban();
                b.channel = chan;
                b.kind = what;
                b.value = what.equals("BANNICK") ? who : c.host;
                b.by = nick;
                b.reason = reason;
                b.expiry = System.currentTimeMillis() / 1000 + seconds;
                bans.add(b);
                opinfo(chan, what, "OK", "OK");
                c.kill(b);
            }
        }

        /** KILL carrying the ban, as the client parses it: "(<by>:<kind>:<expiry> <reason>)". */
        void kill(Ban b) {
            send(":" + SERVICE + " KILL " + (nick == null ? "*" : nick) + " :" + NAME + "!wpserv ("
                    + b.by + ":" + b.kind + ":" + b.expiry + " " + b.reason + ")");
            send("ERROR :Closing Link: " + host + " (Killed)");
            drop();
        }
    }

    /** Command, then parameters; the one after a ':' runs to the end of the line, control characters kept. */
    static String[] parse(String line) {
        List<String> p = new ArrayList<String>();
        String rest = line.replaceAll("^ +| +$", "");
        if (rest.startsWith(":") && rest.indexOf(' ') > 0)
            rest = rest.substring(rest.indexOf(' ') + 1).replaceAll("^ +", "");
        while (rest.length() > 0) {
            if (rest.startsWith(":") && !p.isEmpty()) {
                p.add(rest.substring(1));
                break;
            }
            int sp = rest.indexOf(' ');
            p.add(sp < 0 ? rest : rest.substring(0, sp));
            rest = sp < 0 ? "" : rest.substring(sp + 1).replaceAll("^ +", "");
        }
        if (p.isEmpty())
            p.add("");
        return p.toArray(new String[p.size()]);
    }

    static String join(String[] w, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < w.length; i++)
            b.append(i > from ? " " : "").append(w[i]);
        return b.toString();
    }

    /** The category notices split on ';' and ','; a backslash before one keeps it. */
    static String escape(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
    }
}
