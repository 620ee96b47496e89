package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** The labels of the rows the tree shows, top to bottom. */
    static List<String> rows(TreeCanvas tree) throws Exception {
        Object[] items = (Object[]) AppletSession.get(tree, "items");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < (Integer) AppletSession.get(tree, "itemCount"); i++)
            rows.add((String) AppletSession.get(items[i], "label"));
        return rows;
    }

    /** A mouse press (clicks 1 or 2) on the row with that label. */
    static void press(TreeCanvas tree, String label, int clicks) throws Exception {
        int y = rows(tree).indexOf(label) * (Integer) AppletSession.get(tree, "rowHeight") + 2;
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(tree,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, y, clicks, false, MouseEvent.BUTTON1));
    }

    static void waitForRows(final TreeCanvas tree, final String... expected) throws Exception {
        AppletSession.waitFor("rows " + Arrays.toString(expected), () -> rows(tree).equals(Arrays.asList(expected)));
    }

    @Test
    public void openingFoldersLoadsTheirRoomsOnceAndARoomOpens() throws Exception {
        session = new AppletSession("czat2.html");
        session.loginAndWait("Ala");
        TreeCanvas tree = AppletSession.find(session.applet, TreeCanvas.class).get(0);
        waitForRows(tree, "Regiony", "Towarzyskie", "Kawiarnia");   // the page's root

        press(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Towarzyskie", "Hobby", "Pogaduszki", "Nocny czat", "Kawiarnia");
        press(tree, "Hobby", 1);
        waitForRows(tree, "Regiony", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki", "Nocny czat", "Kawiarnia");
        press(tree, "Regiony", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki",
                "Nocny czat", "Kawiarnia");

        // Closing and reopening a loaded folder shows the same rooms again, not twice.
        press(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Kawiarnia");
        press(tree, "Towarzyskie", 1);
        waitForRows(tree, "Regiony", "Warszawa", "Krakow", "Towarzyskie", "Hobby", "Muzyka", "Pogaduszki",
                "Nocny czat", "Kawiarnia");

        // A room learnt from the server (title "Nocny czat", channel nocny) opens on a double click.
        press(tree, "Nocny czat", 2);
        AppletSession.waitFor("the room's frame", () -> AppletSession.windowTitles().contains("Nocny czat"));
        assertEquals("nocny", session.applet.workerThread.getUserChannel("Nocny czat"));
    }
}
