/*
 * Feeds notice bodies to QueryCache.addResponse and records each completion callback in heard as
 * "id command". The joined values are then read back with takeValues.
 */
package pl.wp.czat.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** QueryCache, the parser of WPServ notices "<id>?<CMD>?<v1>&<v2>...", chunks ending in '$'. */
public class ServiceReplyParserTest {
    private final List<String> heard = new ArrayList<String>();
    /**
     * The callback runs when an entry's last chunk arrives, the one without a trailing '$'.
     */
    private final QueryCache cache = new QueryCache((id, cmd) -> heard.add(id + " " + cmd));

    @Test
    public void chunksAreJoinedPerEntryAndReportedOnceComplete() {
        cache.addResponse("#kawiarnia?USTPR?Ola&Ew$");
        cache.addResponse("bala|80?USTIG?Ela$");
        // "Ew" and "a" join to "Ewa", so chunks are glued as text before the split on '&'.
        cache.addResponse("#kawiarnia?USTPR?a&Iza");
        // USTIG is still open because its only chunk ended in '$'.
        assertEquals(1, heard.size());
        assertEquals("#kawiarnia USTPR", heard.get(0));
        assertArrayEquals(new String[] { "Ola", "Ewa", "Iza" }, cache.takeValues("#kawiarnia", "USTPR", true));
        assertNull(cache.takeValues("#kawiarnia", "USTPR", true));       // read once
        cache.addResponse("bala|80?USTIG?&Zuza");
        assertArrayEquals(new String[] { "Ela", "Zuza" }, cache.takeValues("bala|80", "USTIG", true));
    }

    @Test
    public void valuesAreUrlDecodedAndPolishLettersFixed() {
        // The trailing "%4" has no second hex digit and disappears, and "&&" gives an empty value.
        cache.addResponse("#x?WARN?2&nie+spamuj%2C+prosz%EA&%3Cb%3E&&%b1%4");
        assertArrayEquals(new String[] { "2", "nie spamuj, proszę", "<b>", "", "ą" }, cache.takeValues("#x", "WARN", true));
    }

    @Test
    public void anEntryWithoutValuesIsReportedWithNone() {
        // A command with no values is still reported, but takeValues then has nothing to return.
        cache.addResponse("#x?STRASZAKOFF");
        cache.addResponse("#x?");                                       // no command: dropped
        assertEquals(1, heard.size());
        assertNull(cache.takeValues("#x", "STRASZAKOFF", true));
    }
}
