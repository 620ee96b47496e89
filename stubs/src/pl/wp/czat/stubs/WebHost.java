/*
 * Stands in for the web host the applet was served from (its code base): an HTTP server on
 * 127.0.0.1 serving the pages in stubs/www (with @CHAT_PORT@ replaced by the chat server's
 * port), blank placeholder GIFs for every gify/<name>.gif the code fetches (drawn here, sized by
 * SIZES), for the room backgrounds loga/<name>.gif, the guest-chat room images zdcz/<name> and the
 * photos pictures/<first4>/<name>.gif, and /getticket.html, which hands out a stand-in ticket
 * without checking anything.
 */
package pl.wp.czat.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public final class WebHost implements HttpHandler {
    /** Width and height of the placeholders (a pressed "x2" is as big as "x"); others are 16x16. */
    static final Map<String, int[]> SIZES = new HashMap<String, int[]>();
    static {
        for (String n : ("anuluj banip bannick dodaj domyslnie galeria ignoruj kick miniczat moder modoptions ok"
                + " opcje pomoc przyjaciele prywatnie refresh sprobuj streaming warn wyjdz wyslij zapros").split(" "))
            SIZES.put(n, new int[] { 60, 20 });
        for (String n : "B I U kolory obr drukuj max_ex_on max_ex_off lewo prawo".split(" "))
            SIZES.put(n, new int[] { 20, 20 });
        for (String n : "czarna czerwona nwstacja folder_closed folder_open".split(" "))
            SIZES.put(n, new int[] { 12, 12 });
    }
    /** A guest-chat room image (zdcz/) heads the column of 60-wide buttons beside the chat. */
    static final int[] ROOM_IMAGE = { 60, 60 };

    private final HttpServer server;
    private final File www;
    private final int chatPort;
    private final Random random = new Random();

    /** Listens on 127.0.0.1:port (0 = any free port); pages come from www. */
    public WebHost(int port, File www, int chatPort) throws IOException {
        this.www = www;
        this.chatPort = chatPort;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public WebHost start() {
        server.start();
        return this;
    }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws Exception {
        WebHost w = new WebHost(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/www"),
                args.length > 1 ? Integer.parseInt(args[1]) : 6667).start();
        System.out.println("web host on http://127.0.0.1:" + w.getPort() + "/");
    }

    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        System.out.println("web host: " + x.getRequestMethod() + " " + x.getRequestURI());
        byte[] body = null;
        String type = "text/plain";
        if (path.equals("/getticket.html")) {
            StringBuilder t = new StringBuilder("stubticket");
            for (int i = 0; i < 16; i++)
                t.append(Character.forDigit(random.nextInt(16), 16));
            body = (t + "\n").getBytes("ISO-8859-1");
        } else if (path.matches("/(gify|loga|pictures|zdcz)/.+")) {
            String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.gif$", "");
            boolean pressed = name.endsWith("2") && SIZES.containsKey(name.substring(0, name.length() - 1));
            int[] size = path.startsWith("/zdcz/") ? ROOM_IMAGE : SIZES.get(pressed ? name.substring(0, name.length() - 1) : name);
            body = placeholder(size == null ? 16 : size[0], size == null ? 16 : size[1], pressed);
            type = "image/gif";
        } else if (path.endsWith(".html") && path.indexOf("..") < 0 && new File(www, path).isFile()) {
            body = new String(read(new File(www, path)), "UTF-8").replace("@CHAT_PORT@", String.valueOf(chatPort))
                    .getBytes("UTF-8");
            type = "text/html; charset=UTF-8";
        }
        int status = body == null ? 404 : 200;
        if (body == null)
            body = "not here\n".getBytes("ISO-8859-1");
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        OutputStream o = x.getResponseBody();
        o.write(body);
        o.close();
    }

    /** A blank button face: a flat fill with a one-pixel edge, darker when pressed. */
    static byte[] placeholder(int w, int h, boolean pressed) throws IOException {
        BufferedImage img = blank(w, h);
        Graphics g = img.getGraphics();
        g.setColor(pressed ? new Color(0xbbbbbb) : new Color(0xdddddd));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.gray);
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        return gif(img);
    }

    /** A picture with a four-colour palette (the fills and the edge), which keeps the GIFs small. */
    static BufferedImage blank(int w, int h) {
        byte[] r = { (byte) 0xdd, (byte) 0xbb, (byte) 0x80, (byte) 0xff };
        return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, r, r, r));
    }

    static byte[] gif(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "gif", out);
        return out.toByteArray();
    }

    static byte[] read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
