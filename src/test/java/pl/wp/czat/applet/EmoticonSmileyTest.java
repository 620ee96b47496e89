/*
 * Logs in a real session, calls WindowManager.replaceSmileys by reflection on fixed strings and
 * compares the exact output, first with pictures on and then with the applet's showEmoticons flag
 * cleared.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

/** WindowManager.replaceSmileys, which turns typed smileys into emoticon tags (J9), in and out. */
public class EmoticonSmileyTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void typedSmileysBecomeTagsOnlyWithPicturesOn() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        // getDeclaredMethod with setAccessible reaches the method whatever its access modifier, so
        // the test can call it directly on the live WindowManager.
        Method m = WindowManager.class.getDeclaredMethod("replaceSmileys", String.class);
        m.setAccessible(true);
        WindowManager wm = session.applet.windowManager;
        assertEquals("a{smile-normal} {smile-normal} {smile-normal} {wink-smile-normal} {frown-normal}",
                m.invoke(wm, "a:) :-) =D ;) :("));
        assertEquals("{tongue-normal} {tongue-normal} {amazed-normal} {smile-upset} <b>{smile-normal}",
                m.invoke(wm, ":P :p :o <:) <b>:)"));
        // A colon followed by anything that is not one of the listed smileys comes back unchanged.
        assertEquals(": x: :/", m.invoke(wm, ": x: :/"));
        session.applet.showEmoticons = false;   // the "obrazki" option off
        assertEquals(":) ;)", m.invoke(wm, ":) ;)"));
    }
}
