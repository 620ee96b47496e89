package pl.wp.czat.applet.list;

import java.text.Collator;
import java.util.Locale;

/**
 * A tree row holding child nodes (children[0..childCount), kept sorted by TreeCanvas.insertNode) and
 * leaves (items[0..size)). Starts collapsed, with the closed image and colour.
 */
class Node extends Leaf {
    boolean hidden = false;
    boolean collapsed = true;
    Node[] children = new Node[0];
    int childCount = 0;
    Leaf[] items = new Leaf[0];
    int size = 0;
    private int closedImage;
    private int openImage;
    private int closedColor;
    private int openColor;
    private TreeCanvas canvas;
    private static Collator collator = Collator.getInstance(new Locale("pl", "POLAND"));

    public Node(String label, int closedImage, int openImage, int closedColor, int openColor, TreeCanvas canvas) {
        super(label, closedImage, closedColor);
        this.closedImage = closedImage;
        this.openImage = openImage;
        this.closedColor = closedColor;
        this.openColor = openColor;
        setCanvas(canvas);
    }

    /**
     * Stores the canvas and measures this row with it.
     */
    void setCanvas(TreeCanvas canvas) {
        this.canvas = canvas;
        if (canvas != null) canvas.measureItem(this);
    }

    /**
     * Installs the leaves and measures each.
     */
    void addItems(Leaf[] newItems) {
        items = newItems;
        size = newItems.length;
        if (canvas != null)
            for (int i = 0; i < size; i++) canvas.measureItem(items[i]);
    }

    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        imageIndex = collapsed ? closedImage : openImage;
        colorIndex = collapsed ? closedColor : openColor;
        if (canvas != null) canvas.measureItem(this);
    }

    /**
     * Orders by label under Polish collation.
     */
    int compareTo(Node node) {
        return collator.compare(label, node.label);
    }
}
