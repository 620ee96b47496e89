package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import pl.wp.czat.applet.list.TreeCanvas;

/** J18: a folder click asks KATASK n; the KATKAT/CZATKAT/ENDKAT answer (stubs/data/categories.txt) redraws the tree. */
public class CategoryTreeTest {
    private AppletSession session;

    @After
    public void close() throws Exception {
        if (session != null)
            session.close();
    }

    static void waitForRows(final TreeCanvas tree, final String... expected) throws Exception {
        AppletSession.waitFor("rows " + Arrays.toString(expected), () -> AppletSession.rows(tree).equals(Arrays.asList(expected)));
    }

    @Test
    public void openingFoldersLoadsTheirRoomsOnceAndARoomOpens() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        TreeCanvas tree = AppletSession.find(session.applet, TreeCanvas.class).get(0);
        waitForRows(tree, "Regiony", "Towarzyskie", "Kawiarnia");   // the page's root

        AppletSession.pressRow(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Towarzyskie", "Hobby", "Pogaduszki", "Nocny czat", "Kawiarnia");
        AppletSession.pressRow(tree, "Hobby", 1);
        waitForRows(tree, "Regiony", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki", "Nocny czat", "Kawiarnia");
        AppletSession.pressRow(tree, "Regiony", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki",
                "Nocny czat", "Kawiarnia");

        // Closing and reopening a loaded folder shows the same rooms again, not twice.
        AppletSession.pressRow(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Kawiarnia");
        // A click below the last row, where Nocny czat stood before, selects nothing.
        int y = 7 * (Integer) AppletSession.get(tree, "rowHeight") + 2;
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 5, y, 1, false, MouseEvent.BUTTON1));
        EventQueue.invokeAndWait(() -> { });
        assertNull(tree.getSelectedObjects());
        AppletSession.pressRow(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki",
                "Nocny czat", "Kawiarnia");

        // A room learnt from the server (title "Nocny czat", channel nocny) opens on a double click.
        AppletSession.pressRow(tree, "Nocny czat", 2);
        AppletSession.waitFor("the room's frame", () -> AppletSession.windowTitles().contains("Nocny czat"));
        assertEquals("nocny", session.applet.workerThread.getUserChannel("Nocny czat"));
    }
}
