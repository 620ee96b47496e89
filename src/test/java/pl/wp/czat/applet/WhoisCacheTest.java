package pl.wp.czat.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The whois cache in PolishTextUtils: 311 adds (nick, host), 317 adds the idle time, 318 takes the entry. */
public class WhoisCacheTest {
    private final PolishTextUtils cache = new PolishTextUtils();

    @Test
    public void anEntryCollectsHostAndIdleAndIsTakenOnce() {
        cache.addEntry("Bola|80", "10.0.0.1");
        cache.updateEntry("BOLA|80", "42");
        cache.addEntry("bola|80", "10.0.0.2");               // a repeated 311 keeps the idle time
        WhoisInfo entry = cache.removeEntry("bola|80");
        assertEquals("bola|80", entry.getNick());
        assertEquals("10.0.0.2", entry.getHost());
        assertEquals("42", entry.getIdle());
        assertNull(cache.removeEntry("bola|80"));
    }

    @Test
    public void anIdleTimeBeforeTheHostIsDropped() {
        cache.updateEntry("bnikt|8000", "5");
        assertNull(cache.removeEntry("bnikt|8000"));
        cache.addEntry("bnikt|8000", "h");
        assertNull(cache.removeEntry("bnikt|8000").getIdle());
    }
}
