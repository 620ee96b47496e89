/*
 * Tests the splitting done by EscapedTokenEnumeration and the item parsing done by
 * CategoryTreeThread.loadCategoryTree. The tests then read the resulting tree back through its
 * lookups by id, name, channel and title, and add rooms with addUser. Each test builds its own
 * tree from a null argument. The last test checks the order in which enqueueNotice takes the
 * queue's monitor and the tree's.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/** The room-list fields: EscapedTokenEnumeration and the item parsing CategoryTreeThread shares with its notices. */
public class CategoryTreeParserTest {

    /**
     * The cast is unchecked because Collections.list needs a typed Enumeration.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Enumeration<?> e) {
        // A null enumeration gives null rather than an empty list, so a missing result stays
        // visible.
        return e == null ? null : Collections.list((Enumeration<Object>) e);
    }

    @Test
    public void backslashKeepsASeparatorAndEmptyFieldsCollapse() {
        // In a\,b,,c,d\ the escaped comma stays in "a,b", the empty field between ",," is dropped,
        // and a trailing backslash with nothing after it is kept.
        assertEquals(Arrays.asList("a,b", "c", "d\\"), list(new EscapedTokenEnumeration("a\\,b,,c,d\\", ',')));
        // Leading and trailing separators produce no empty fields either.
        assertEquals(Arrays.asList("Kawa;herbata", "x"), list(new EscapedTokenEnumeration(";Kawa\\;herbata;;x;", ';')));
    }

    @Test
    public void itemsFillTheTreeWithEscapedNamesAndTheFirstChannelWins() throws Exception {
        CategoryTreeThread tree = new CategoryTreeThread(null);
        // Categories come as "id,name[,more]" items and rooms as "id,channel,title" items, both
        // separated by ';'. Room 101's channel differs from room 100's only in case, so room 100's
        // entry is kept and room 101 is dropped.
        tree.loadCategoryTree(0, "1,Towarzyskie;2,Kawa\\,herbata,typ",
                "100,kawiarnia,Kawiarnia;101,KAWIARNIA,Druga;102,nocny,Nocny\\;czat");

        assertEquals(Arrays.asList("Kawiarnia", "Nocny;czat"), tree.getCategoryEntries(0));
        // The order of the ids is not asserted, so they are sorted by natural order (null
        // comparator) before the comparison.
        List<Object> folders = new ArrayList<Object>(list(tree.getSubcategoryIds(0)));
        Collections.sort(folders, null);
        assertEquals(Arrays.<Object>asList(1, 2), folders);
        assertEquals("Kawa,herbata", tree.getCategoryName(2));
        // The name lookup ignores case and matches the unescaped name.
        assertEquals(2, tree.getCategoryId("KAWA,HERBATA"));
        assertFalse(tree.isCategoryLoaded("towarzyskie"));          // known, its rooms not asked for yet
        // A category whose rooms have not been loaded yet gives null, not an empty list.
        assertNull(tree.getCategoryEntries(1));
        assertEquals("nocny", tree.getUserChannel("NOCNY;CZAT"));   // room title -> channel
        assertEquals("Kawiarnia", tree.getChannelName("KAWIARNIA")); // channel -> title
        // "Druga" belongs to the dropped room 101, so it has no channel.
        assertNull(tree.getUserChannel("Druga"));

        // A CZATINFO room goes into a known category only, its channel lower-cased.
        tree.addUser(1, 7, "Gosc dnia", "GOSC");
        // Category 9 is not in the tree, so this room is ignored.
        tree.addUser(9, 8, "Nigdzie", "nigdzie");
        assertEquals("gosc", tree.getUserChannel("gosc dnia"));
        assertNull(tree.getChannelName("nigdzie"));
    }

    @Test
    public void anItemWithTooManyFieldsEndsTheListButKeepsWhatCameBefore() {
        CategoryTreeThread tree = new CategoryTreeThread(null);
        // Item 101 has a fourth field, so parsing stops there: room 102 is lost too and only "A"
        // remains.
        tree.loadCategoryTree(0, "1,Towarzyskie", "100,a,A;101,b,B,reszta;102,c,C");
        assertEquals(Collections.singletonList("A"), tree.getCategoryEntries(0));   // the root is loaded all the same
    }

    @Test(expected = IllegalAccessException.class)
    public void anUnknownFolderNameIsRefused() throws Exception {
        // An unknown name throws the checked IllegalAccessException instead of returning false.
        new CategoryTreeThread(null).isCategoryLoaded("Nieznana");
    }

    /** run() holds the queue while it handles a notice, and ENDKAT there takes the tree's lock (closeCategory). */
    @Test
    public void aNoticeQueuedMeanwhileLeavesTheTreesLockFree() throws Exception {
        final CategoryTreeThread tree = new CategoryTreeThread(null);
        final Thread notifier = new Thread(() -> tree.enqueueNotice(":ENDKAT;1"));
        final Thread closer = new Thread(() -> { synchronized (tree) { } });
        // Holding the queue's monitor makes the notifier block inside enqueueNotice.
        synchronized (AppletSession.get(tree, "noticeQueue")) {
            notifier.start();
            // Waiting for BLOCKED makes sure the notifier is already waiting on the queue before
            // the closer tries the tree's monitor.
            AppletSession.waitFor("the notice waiting for the queue", () -> notifier.getState() == Thread.State.BLOCKED);
            closer.start();
            closer.join(2000);
            // If enqueueNotice held the tree's monitor while it waited, the closer would still be
            // blocked after two seconds.
            assertFalse(closer.isAlive());
        }
        // The notifier can finish only once the synchronized block has released the queue.
        notifier.join();
    }
}
