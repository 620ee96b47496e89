/*
 * Stands in for the browser's JavaScript bridge, netscape.javascript.JSObject, which the applet
 * looks up by reflection (ChatApplet.invokeJavaScript, getJsMember): getWindow gives the window of
 * the applet's page; call prints the function called and its arguments, as AppletHost prints
 * showDocument; getMember answers what the page's script defines, and the stand-in pages define
 * nothing. The JDK's module jdk.jsobject holds a class of this name without getWindow, so the JVM
 * must leave that module out for this one to load (--limit-modules in stubs/start.sh and pom.xml).
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String name, Object[] args) {
        System.out.println("call " + name + " " + Arrays.toString(args));
        return null;
    }

    public Object getMember(String name) {
        return null;
    }
}
