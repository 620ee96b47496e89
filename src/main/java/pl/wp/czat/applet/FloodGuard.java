/*
 * Keeps the send time and length of the last five messages and reports flooding when the message
 * rate or character rate over that window exceeds a fixed limit. Warning texts come from
 * MessageRotator and are chosen in the constructor from the configured flood level. When the
 * rotator has cycled, the samples are cleared.
 */
package pl.wp.czat.applet;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Determines whether the user is flooding!!!
 */
public final class FloodGuard extends MessageRotator {
    private int sampleLimit;
    private float messageRateLimit, charRateLimit;
    private final Vector timestamps,lengths;
    
    public FloodGuard() {
        this.timestamps=new Vector();
        this.lengths=new Vector();
        this.sampleLimit=5; // max 5 samples
        this.messageRateLimit=1.5f;
        this.charRateLimit=20;
        // With a positive flood level, a single warning repeats until floodLevel messages have
        // been given. Otherwise the rotator walks through the clutter warning list.
        if (ChatConfig.floodLevel>0) {
            this.messages=ChatConfig.calmDownWarning;
            this.limit=ChatConfig.floodLevel;
        } else {
            this.messages=ChatConfig.clutterWarnings;
        }
    }
    
    private final long timeSpan() {
        if (this.timestamps.isEmpty())
            return 0;
        Date first=(Date)this.timestamps.firstElement();
        Date last=(Date)this.timestamps.lastElement();
        return last.getTime()-first.getTime();
    }
    
    private synchronized void reset() {
        this.timestamps.removeAllElements();
        this.lengths.removeAllElements();
    }
    
    public final synchronized void record(String text) {
        this.timestamps.addElement(new java.util.Date());
        this.lengths.addElement(new Integer(text.length()));
        if (this.timestamps.size()>this.sampleLimit)
            this.timestamps.removeElementAt(0);
        if (this.lengths.size()>this.sampleLimit)
            this.lengths.removeElementAt(0);
    }
    
    /**
     * Needs at least three samples, and rates divide by the span from the oldest to the newest
     * sample. Three messages within 1500 ms give 3/1500*1000 = 2.0 per second, above 1.5, so that
     * is flooding. Five messages totalling 250 chars over 10000 ms give 25 chars per second, above
     * 20. A zero span counts as a rate of zero.
     */
    public final synchronized boolean isFlooding() {
        if (this.timestamps.size()>2) {
            long timeSpan=this.timeSpan();
            if ((timeSpan==0 ? 0 : (float)this.lengths.size()/(float)timeSpan*1000)
                    > this.messageRateLimit)
                return true;
            else {
                int totalCharsInput=0;
                Enumeration lengthsEnumeration=this.lengths.elements();
                while (lengthsEnumeration.hasMoreElements()) {
                    totalCharsInput+=((Integer)lengthsEnumeration.nextElement()).intValue();
                }
                if ((timeSpan==0 ? 0 : (float)totalCharsInput/(float)timeSpan*1000)
                        > this.charRateLimit)
                    return true;
                else
                    return false;
            }
        } else {
            return false;
        }
    }
    
    public final synchronized boolean hasCycled() {
        if (super.hasCycled()) {
            reset();
            return true;
        } else {
            return false;
        }
    }
}
