package pl.wp.czat.applet;

/**
 * Represents a packet containing a boolean flag.
 */
public final class FlagPacket extends ChatEvent {
    boolean flag;

    /**
     * The no-argument form leaves the flag false.
     */
    public FlagPacket() {
        this.flag = false;
    }

    public FlagPacket(boolean value) {
        this.flag = value;
    }
}
