/*
 * Stands in for the browser's Java plug-in: reads a page (file or URL) for its <applet> tag
 * (code, codebase, width, height, name) and <param>s, puts the applet into a Frame with an
 * AppletStub and an AppletContext, calls init and start, and stop and destroy when the frame
 * closes. showStatus and showDocument are printed; there is no browser behind them. The applet's
 * class is loaded from this program's class path.
 */
package pl.wp.czat.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppletHost implements AppletStub, AppletContext {
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
    private final URL documentBase, codeBase;
    private Applet applet;
    private Frame frame;
    private boolean active;

    /** Reads the page; page is a URL or a file name. */
    public AppletHost(String page) throws IOException {
        documentBase = page.matches("[a-z]+:.*") ? new URL(page) : new File(page).toURI().toURL();
        InputStream in = documentBase.openStream();
        String html;
        try {
            html = new String(read(in), "UTF-8");
        } finally {
            in.close();
        }
        Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(html);
        if (!tag.find())
            throw new IOException("no <applet> tag in " + page);
        putAttributes(tag.group(1), attributes);
        Matcher param = Pattern.compile("(?is)<param\\b([^>]*)>").matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> a = new HashMap<String, String>();
            putAttributes(param.group(1), a);
            if (a.containsKey("name"))
                params.put(a.get("name").toLowerCase(), a.containsKey("value") ? a.get("value") : "");
        }
        String base = attributes.containsKey("codebase") ? attributes.get("codebase") : ".";
        codeBase = new URL(documentBase, base.endsWith("/") ? base : base + "/");
    }

    private static void putAttributes(String text, Map<String, String> into) {
        Matcher m = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(text);
        while (m.find()) {
            String v = m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5);
            // Only &quot;, &lt;, &gt; and &amp; are decoded in attribute values, whereas a browser
            // decodes every HTML character reference. Because &amp; is replaced last, "&amp;lt;"
            // stays "&lt;" rather than becoming "<".
            into.put(m.group(1).toLowerCase(), v.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&"));
        }
    }

    /** Builds the applet, shows it in a frame, calls init and start; closing the frame stops it. */
    public Applet open(final Runnable afterClose) throws Exception {
        String code = attributes.get("code").replaceAll("\\.class$", "").replace('/', '.');
        applet = (Applet) Class.forName(code).newInstance();
        applet.setStub(this);
        int w = Integer.parseInt(attributes.get("width")), h = Integer.parseInt(attributes.get("height"));
        frame = new Frame(documentBase.toString());
        frame.setLayout(new BorderLayout());
        frame.add(applet, BorderLayout.CENTER);
        frame.addNotify();
        Insets in = frame.getInsets();
        frame.setSize(w + in.left + in.right, h + in.top + in.bottom);
        frame.setVisible(true);
        frame.validate();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
                if (afterClose != null)
                    afterClose.run();
            }
        });
        applet.init();
        applet.validate();
        active = true;
        applet.start();
        return applet;
    }

    /** stop, destroy, and the frame goes. */
    public void close() {
        if (applet == null)
            return;
        active = false;
        applet.stop();
        applet.destroy();
        frame.dispose();
        applet = null;
    }

    public Frame getFrame() { return frame; }

    public static void main(String[] args) throws Exception {
        new AppletHost(args[0]).open(new Runnable() {
            public void run() {
                System.exit(0);
            }
        });
    }

    // AppletStub
    public boolean isActive() { return active; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) {
        Insets in = frame.getInsets();
        frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
        frame.validate();
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }

    public Applet getApplet(String name) {
        return applet != null && name.equalsIgnoreCase(attributes.get("name")) ? applet : null;
    }

    public Enumeration<Applet> getApplets() {
        // Only the first <applet> tag of the page is read, so this holds at most one applet, where
        // a browser's context would list every applet in the document.
        return Collections.enumeration(applet == null ? Collections.<Applet>emptyList() : Collections.singletonList(applet));
    }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) { System.out.println("showStatus " + status); }

    public void setStream(String key, InputStream stream) {
        if (stream == null)
            streams.remove(key);
        else
            streams.put(key, stream);
    }

    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }

    static byte[] read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
