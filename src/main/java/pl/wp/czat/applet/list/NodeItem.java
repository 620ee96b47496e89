/*
 * Base entry of the nick lists: a name plus kind, image and colour indices, ordered by kind first
 * and then by name with a Polish collator.
 */
package pl.wp.czat.applet.list;

import java.text.Collator;
import java.util.Locale;

class NodeItem {
    String name;
    int kind;
    int imageIndex;
    int colorIndex;
    int rowWidth;
    int textX = 0;
    private static Collator collator = null;
    static { collator = Collator.getInstance(new Locale("pl", "POLAND")); }

    /**
     * kind, imageIndex and colorIndex all start at 0. Subclasses set their own values afterwards.
     */
    public NodeItem(String name, int status) {
        this.name = name;
        status = 0;
        kind = status;
        imageIndex = status;
        colorIndex = status;
    }

    /**
     * All three indices start at -1 here; PermissionItem sets them from its rights right after.
     */
    public NodeItem(String name) {
        this.name = name;
        kind = -1;
        imageIndex = -1;
        colorIndex = -1;
    }

    @Override
    public boolean equals(Object item) {
        if (item == null || !(item instanceof NodeItem)) return false;
        if ((((NodeItem) item).name == name) && (((NodeItem) item).kind == kind)) return true;
        return false;
    }

    public final int compareTo(NodeItem item) {
        // Smaller kinds sort first, for example kind 0 before kind 3 whatever the names.
        if (item.kind != kind) return kind - item.kind;
        return collator.compare(name, item.name);
    }

    @Override
    public String toString() {
        return "NodeItem[" + name + ", " + kind + "]";
    }
}
