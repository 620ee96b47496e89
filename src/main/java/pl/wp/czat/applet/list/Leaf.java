package pl.wp.czat.applet.list;

/**
 * One row of a TreeCanvas. label is the key and command string, originalLabel the text drawn.
 * imageIndex is -1 for no image. textX and rowWidth are set by TreeCanvas.measureItem, depth
 * (x indent) by its layout.
 */
class Leaf {
    String label;
    String originalLabel;
    int imageIndex;
    int colorIndex;
    int textX = 0;
    int rowWidth = 0;
    int depth = 0;

    public Leaf(String label, int imageIndex, int colorIndex) {
        this.label = label;
        originalLabel = label;
        this.imageIndex = imageIndex;
        this.colorIndex = colorIndex;
    }
}
