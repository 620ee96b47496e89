/*
 * Starts the stand-ins in one process: the chat server and the web host on free loopback ports,
 * then the applet host on a page the web host serves (czat2.html, login mode 2, by default;
 * czat1.html is login mode 1). Closing the applet's frame ends the process. Run it as
 * stubs/start.sh does, with jdk.jsobject left out of the modules, so the applet finds the page's
 * script stand-in (netscape.javascript.JSObject in stubs/src).
 */
package pl.wp.czat.stubs;

import java.io.File;

public final class Start {
    public static void main(String[] args) throws Exception {
        String page = args.length > 0 ? args[0] : "czat2.html";
        ChatServer chat = new ChatServer(0, new File("stubs/data")).start();
        WebHost web = new WebHost(0, new File("stubs/www"), chat.getPort()).start();
        String url = "http://127.0.0.1:" + web.getPort() + "/" + new File(page).getName();
        System.out.println("chat server on 127.0.0.1:" + chat.getPort() + ", page " + url);
        new AppletHost(url).open(new Runnable() {
            public void run() {
                System.exit(0);
            }
        });
    }
}
