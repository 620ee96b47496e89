/*
 * Builds a Hashtable from a flat array of alternating keys and values: each key is decoded by
 * TextCodec and each value is parsed to an Integer.
 */
package pl.wp.czat.applet;

import java.util.Hashtable;

/**
 * Maps decoded names to integer values.
 */
public final class PermissionsEvent extends NamedEvent {
    private Hashtable values = new Hashtable();

    public Hashtable getValues() {
        return values;
    }

    public PermissionsEvent(String name, String[] data) {
        super(name);
        // The array must hold complete key/value pairs. A pair is skipped when its key is
        // W-prefixed or decodes to null or empty text, or when its value is not an integer. A
        // repeated decoded key keeps the last value.
        for (int i = 0; i < data.length; i += 2) {
            String key = data[i];
            String value = data[i + 1];
            if (TextCodec.isWPrefixed(key)) {
                continue;
            }
            String decodedKey = TextCodec.decodeText(key);
            if (decodedKey == null || decodedKey.length() == 0) {
                continue;
            }
            Integer intValue = new Integer(0);
            try {
                intValue = new Integer(Integer.parseInt(value));
            } catch (NumberFormatException ignored) {
                continue;
            }
            this.values.put(decodedKey, intValue);
        }
    }
}
