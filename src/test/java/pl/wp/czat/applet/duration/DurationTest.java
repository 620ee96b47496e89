/*
 * Checks that Duration sums its units into seconds, caps the total at one day, and rejects units
 * out of order.
 */
package pl.wp.czat.applet.duration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationTest {
    @Test
    public void parsesUnitsInOrderAndCapsAtOneDay() throws DurationFormatException {
        assertEquals(2 * 3600 + 3 * 60 + 4, new Duration("2h3m4s").getTotalSeconds());
        assertEquals(90, new Duration("90s").getTotalSeconds());
        // 1d2h3m4s adds up to 93784 seconds, so the 86400 expected here is the one-day cap.
        assertEquals(86400, new Duration("1d2h3m4s").getTotalSeconds());
    }

    @Test(expected = DurationFormatException.class)
    public void refusesUnitsOutOfOrder() throws DurationFormatException {
        new Duration("3m2h");
    }
}
