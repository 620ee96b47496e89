package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

/**
 * J9: the obr button opens the picture grid on the zip's index (2x2 cells of 16 px,
 * kolejnosc.txt: smile, frown, tongue, amazed); a click puts the tag into the input; a typed
 * smiley becomes an emoticon tag; the echo draws both as pictures ({name} tokens).
 */
public class EmoticonGridTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    @Test
    public void gridPickAndTypedSmileyShowAsPictures() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        final ChatPane room = session.applet.chatView.chat;
        final RichTextField input = room.input;
        AppletSession.waitFor("the pictures and a painted input", () -> session.applet.imagesReady
                && AppletSession.get(input, "painter") != null);

        AppletSession.type(input, "Ala ma kota :) ");
        AppletSession.click(AppletSession.control(room, "emoticonButton"));
        AppletSession.waitFor("the grid", () -> AppletSession.showing(ImageGridWindow.class) != null);
        ImageGridWindow grid = AppletSession.showing(ImageGridWindow.class);
        assertEquals("Obrazki", grid.getTitle());
        final ImageCanvas cells = AppletSession.find(grid, ImageCanvas.class).get(0);
        press(cells, 5, 40);    // below the 32 px grid: past the last name, nothing happens
        assertEquals("Ala ma kota :) ", input.getText());
        press(cells, 20, 5);    // column 1, row 0
        assertEquals("Ala ma kota :) <frown-normal>", input.getText());
        assertFalse(grid.isShowing());

        AppletSession.press(input, KeyEvent.VK_ENTER, 0);
        AppletSession.waitFor("the echo", () -> AppletSession.text(session.applet).contains("{frown-normal}"));
        assertTrue(AppletSession.text(session.applet).contains("kota {smile-normal}{frown-normal}"));
    }

    private static void press(final ImageCanvas c, final int x, final int y) throws Exception {
        java.awt.EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false)));
    }
}
