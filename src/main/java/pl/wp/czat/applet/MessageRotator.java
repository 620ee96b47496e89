/*
 * Supplies warning lines with a fixed bold prefix and the given name, and tracks when a full run
 * of warnings has been handed out.
 */
package pl.wp.czat.applet;

abstract class MessageRotator {
    private int index=0;
    protected int limit=0;
    protected String[] messages;
    
    /**
     * With limit 0, the messages are used in turn, and a null entry yields null while still
     * advancing. With a positive limit, the first message is always used and index only counts
     * calls. An empty array gives null without advancing.
     */
    public final synchronized String nextMessage(String me) {
        if (messages.length==0)
            return null;

        if (this.limit==0) {
            this.index=this.index%this.messages.length;
            if (this.messages[this.index]==null) {
                this.index++;
                return null;
            } else{
                return "<b>\rStraszak\r</b> <color=\"red\"> "+me+this.messages[this.index++];
            }
        } else {
            this.index++;
            return "<b>\rStraszak\r</b> <color=\"red\"> "+me+this.messages[0];
        }
    }
    
    /**
     * Returns true once index reaches the array length (when limit is 0) or the limit, and resets
     * index. For example, with limit 3 it turns true after the third nextMessage.
     */
    public boolean hasCycled() {
        if (this.limit==0)
            if (this.index>=this.messages.length) {
                this.index=0;
                return true;
            } else {
                return false;
            }
        else
            if (this.index>=this.limit) {
                this.index=0;
                return true;
            } else {
                return false;
            }
    }
}
