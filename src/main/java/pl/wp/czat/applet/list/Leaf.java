package pl.wp.czat.applet.list;

/**
 * One row of a TreeCanvas. label is the key and command string, originalLabel the text drawn.
 * visibleCount is the image index (-1 for none), visibleHeight the colour index; markCount (text x)
 * and selectedCount (row width) are set by TreeCanvas.measureItem, depth (x indent) by its layout.
 */
class Leaf {
    String label;
    String originalLabel;
    int visibleCount;
    int visibleHeight;
    int markCount = 0;
    int selectedCount = 0;
    int depth = 0;

    public Leaf(String label, int imageIndex, int colorIndex) {
        this.label = label;
        originalLabel = label;
        visibleCount = imageIndex;
        visibleHeight = colorIndex;
    }
}
