/*
 * Parses a duration written as days, hours, minutes and seconds such as "1d2h30m", carries
 * overflowing units upward and keeps the total in seconds, capped at one day.
 */
package pl.wp.czat.applet.duration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles elapsing time representation in an appropriate format.
 */
public final class Duration {
    private int totalSeconds, days, hours, minutes, seconds;

    public Duration(String spec) throws DurationFormatException {
        // Each unit is optional, so an empty string matches and gives zero; a unit written twice
        // keeps its last value.
        Matcher m = Pattern.compile("(([0-9]+)d)*(([0-9]+)h)*(([0-9]+)m)*(([0-9]+)s)*").matcher(spec);
        if ( !m.matches() ) throw new DurationFormatException();
        days = parseOrZero(m.group(2));
        hours = parseOrZero(m.group(4));
        minutes = parseOrZero(m.group(6));
        seconds = parseOrZero(m.group(8));
        // Example: "90m" becomes 1 hour 30 minutes, while exactly 60 of a unit is left as it is.
        if (seconds > 60) {
            minutes += seconds / 60;
            seconds %= 60;
        }
        if (minutes > 60) {
            hours += minutes / 60;
            minutes %= 60;
        }
        if (hours > 24) {
            days += hours / 24;
            hours %= 24;
        }
        long total = ((24L*days + hours) *3600) + (minutes*60L) + seconds;
        // capped at one day
        totalSeconds = total > 86400 ? 86400 : (int) total;
    }

    public final int getTotalSeconds() {
        return totalSeconds;
    }

    /**
     * Absent groups arrive as null, and numbers too big for an int fail to parse; both become 0.
     */
    private static int parseOrZero(String x) {
        int val;
        try { val = Integer.parseInt(x); }
        catch (final Exception e) { val = 0; }
        return val;
    }
}
