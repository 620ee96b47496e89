package pl.wp.czat.applet;

/**
 * Represents a packet containing a boolean flag.
 */
public final class DisconnectRequest extends ChatEvent {
    boolean flag;

    /**
     * The no-argument form leaves the flag false.
     */
    public DisconnectRequest() {
        this.flag = false;
    }

    public DisconnectRequest(boolean value) {
        this.flag = value;
    }
}
