package pl.wp.czat.applet.duration;

/**
 * Signals that string containing a time duration specification
 * in a format other than expected.
 */
public final class DurationFormatException extends Exception {}
