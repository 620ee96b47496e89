package pl.wp.czat.applet;

/**
 * Represents a packet containing an integer value.
 */
public final class CategoryRequest extends ChatEvent {
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Holds a single int value, stored exactly as passed.
     */
    public CategoryRequest(int value) {
        this.value = value;
    }
}
