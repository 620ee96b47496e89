/*
 * Shows a tree of Node and Leaf rows as an indented, scrollable list with icons, where clicking a
 * Node row collapses or expands it. insertNode and setNodeItems change the tree under root's
 * monitor and then call relayout. relayout walks the tree with layoutNode to rebuild items, the
 * flat list of visible rows in screen order, along with maxWidth and the canvas size. paint uses
 * items to redraw only the clipped rows, but when layoutValid is false it rebuilds items while
 * drawing every row through drawNode. Both walks advance the shared yCursor, so each resets it
 * before starting.
 */
package pl.wp.czat.applet.list;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

final public class TreeCanvas extends Canvas implements ItemSelectable {
    private Node root;
    private Image[] images;
    private Color[] colors;
    private Font font;
    private FontMetrics fontMetrics;
    private int rowHeight;

    /**
     * Set only by clicks on rows that are not Nodes, because Node rows toggle collapse instead.
     */
    private Leaf selectedItem = null;
    /**
     * Pixel y of the selected row's top, or -1; layout and full drawing recompute it.
     */
    private int selectedY = -1;
    /**
     * Visible rows in screen order, items[0..itemCount), where row r sits at y r * rowHeight.
     */
    private Leaf[] items = new Leaf[100];
    private final Object lock = new Object();
    private int itemCount = 0;
    /**
     * False from a tree change until a layout or a full-drawing paint has rebuilt items; a mouse
     * press in that state only requests a repaint.
     */
    private boolean layoutValid = false;
    private int growth = 100;
    private int maxWidth = 0;
    private Dimension contentSize = new Dimension();
    
    private int padding = 0;
    /**
     * Running y shared by layoutNode and drawNode, advanced by rowHeight for each visible row.
     */
    private int yCursor = 0;
    
    private int imageOffset;
    /**
     * Baseline offset of the text inside a row.
     */
    private int textOffset;
    /**
     * Pixels of indentation per tree level.
     */
    private int indent = 16;
    private transient ItemListener itemListener = null;
    private boolean repaintOnChange = true;
    /**
     * root must be non-null, since setCanvas is called on it here. updateMetrics runs after images
     * and padding are set because it reads both.
     */
    public TreeCanvas(Font font, Color[] colors, Image[] images, int padding, Node root, boolean repaint) {
        if (font != null) super.setFont(font);
        this.font = getFont();
        fontMetrics = getFontMetrics(this.font);
        this.colors = colors;
        this.images = images;
        this.padding = padding;
        this.root = root;
        this.repaintOnChange = repaint;
        this.root.setCanvas(this);
        
        updateMetrics();
        addMouseListener(new TreeMouseAdapter(this));
    }
    /**
     * Uses the same row rules as the list canvas: with no image, textHeight 15 and maxAscent 12
     * give a row of 16 and a baseline of 13 before padding. A small image is centred on the
     * ascent, and one taller than 18px sets the row height.
     */
    private void updateMetrics() {
        int textHeight = fontMetrics.getHeight();
        int stringAscent = fontMetrics.getMaxAscent();
        int imageHeight = 0;
        Image img = null;
        // If there are images, get the first image.
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                try {
                    img = images[i];
                    break;
                    }catch (ArrayIndexOutOfBoundsException ex){}
                }
            }
        }
        if (img != null) imageHeight = img.getHeight(this);
        // Calculate the size of a row.
        // A small image is centered vertically against the text,
        // a tall image makes the row large enough to fit it.
        int imageTopEdge;
        int row;
        if (img == null) {
            int stringDescent;
            stringDescent = ( textHeight - stringAscent)/2; //  vertical padding
            imageTopEdge = 0;
            row = textHeight + stringDescent;
            stringAscent += stringDescent;
        } else if (imageHeight < stringAscent) { // Image smaller than the text ascent
            row = textHeight;
            imageTopEdge = (stringAscent - imageHeight)/2;
        } else if (imageHeight > textHeight + (textHeight - stringAscent)) { // Image larger than textHeight
            row = imageHeight;
            imageTopEdge = 0;
            stringAscent = (stringAscent + imageHeight)/2;
        } else {
            int stringDescent = (imageHeight - stringAscent)/2;
            imageTopEdge= 0;
            row = textHeight + stringDescent;
            stringAscent += stringDescent;
        }
        rowHeight = row + padding; // for spaces between rows

        textOffset = stringAscent + padding;
        imageOffset = imageTopEdge + padding;
    }
    /**
     * Image index is item.imageIndex. item.textX caches the text x offset and
     * item.rowWidth caches the total width. For a 16px icon and 40px text these are 20 and
     * 64.
     */
    public final int measureItem(Leaf item) {
        int imageWidth = 0;
        int stringWidth = 0;
        String s = null;
        // Measures originalLabel, which is also the text drawItem draws.
        if (item != null) s = item.originalLabel;
        if (s != null) stringWidth = fontMetrics.stringWidth(s);
        Image img = null;
        // An imageIndex of -1 is skipped here; any other index outside images is caught and
        // treated as no image.
        if (images != null && item.imageIndex != -1) {
            try{ img = (images [item.imageIndex]);
            }catch (ArrayIndexOutOfBoundsException e){}
        }
        if (img != null) {
            imageWidth = img.getWidth(this);
            imageWidth += 4; // Item length is image plus text plus gap.
            item.textX = imageWidth;
        }else {
            item.textX = 2;
        }
        item.rowWidth = imageWidth + stringWidth + 4;
        return imageWidth + stringWidth + 4; // plus 4 as a margin
    }
    /**
     * Hands the leaves to node.addItems under root's monitor, then rebuilds the layout. A null
     * node or null array changes nothing.
     */
    final void setNodeItems(Node node, Leaf[] itemsToAdd, boolean select){
        if (node == null || itemsToAdd == null) return;
        else
        synchronized (root){
            node.addItems(itemsToAdd);
        }
        layoutValid = false;
        relayout();
    }
    /**
     * Binary search works over the parent's first childCount children, which are kept sorted. A node
     * comparing equal is not inserted, but layout is still rebuilt. The children array grows by 16
     * slots when full.
     */
    final void insertNode(Node parent, Node newNode){
        if (parent == null || newNode == null) return;
        else
        synchronized (root){
            // binary search for the sorted position among the parent's child nodes
            insert: {
                int minIdx = 0;
                // With no children maxIdx is -1, so the new node goes straight to slot 0.
                int maxIdx = parent.childCount - 1;
                while (maxIdx > minIdx) {
                    int midIdx = (minIdx + maxIdx) >> 1;
                    int cmp = newNode.compareTo(parent.children[midIdx]);
                    if (cmp < 0) {
                        maxIdx = midIdx;
                    } else if (cmp > 0) {
                        minIdx = midIdx + 1;
                    } else {
                        break insert; // already present
                    }
                }
                if (maxIdx == minIdx) {
                    int cmp = newNode.compareTo(parent.children[minIdx]);
                    if (cmp > 0) minIdx++;
                    else if (cmp == 0) break insert;
                }
                if (parent.children.length > parent.childCount) {
                    System.arraycopy(parent.children, minIdx, parent.children, minIdx + 1, parent.childCount - minIdx);
                } else {
                    Node[] tmpChildren = new Node[parent.children.length + 16];
                    System.arraycopy(parent.children, 0, tmpChildren, 0, minIdx);
                    System.arraycopy(parent.children, minIdx, tmpChildren, minIdx + 1, parent.childCount - minIdx);
                    parent.children = tmpChildren;
                }
                parent.children[minIdx] = newNode;
                parent.childCount++;
            }
        }
        layoutValid = false;
        relayout();
    }
    /**
     * Rebuilds items, maxWidth and selectedY from the tree without drawing. It then sets the
     * canvas to maxWidth by itemCount * rowHeight, for example 5 rows of 18 give a height of 90,
     * and revalidates the nearest ScrollPane outside the lock.
     */
    private void relayout(){
         synchronized (lock){
            //reset y cursor poz
            yCursor = 0;
            itemCount = 0;
            maxWidth = 0;
            //default to -1;
            selectedY = -1;
            layoutNode(root, 0);
            layoutValid = true;
            contentSize.setSize(maxWidth,itemCount * rowHeight);
         }
        
        setSize(contentSize);
        invalidate();
        for (Component parent = this; parent != null; parent = parent.getParent())
            if (parent instanceof ScrollPane) {
                parent.invalidate();
                parent.validate();
                break;
            }
        if (repaintOnChange) repaint();
    }
    /**
     * Appends one row; a full array is copied into one itemCount + growth long, so 100 rows grow
     * to 200 slots.
     */
    private final void addVisible(Leaf item){
        synchronized (lock){
            if (itemCount >= items.length){
                Leaf tmpItems[] = new Leaf[itemCount + growth];
                System.arraycopy(items,0, tmpItems, 0, items.length);
                items = tmpItems;
            }
            items[itemCount++] = item;
        }
    }
    /**
     * Must visit rows in the same order as layoutNode, or the rows in items will not match what is
     * on screen. A node with hidden set gets no row of its own. Its contents still show one
     * indent level in unless it is collapsed. Child nodes come before leaves.
     */
    private void drawNode(Graphics g, Node node, int rank){
        int xCursor = rank * indent;
        if (!node.hidden){
            node.depth = xCursor;
            drawItem(g, yCursor,node);
            addVisible(node);
            yCursor += rowHeight;
            rank++;
            
            xCursor += indent;
            // A node's width is measured from the indent of its contents, one level past where the
            // node itself is drawn.
            if (xCursor + node.rowWidth > maxWidth)
               maxWidth = xCursor + node.rowWidth;
        }
        if (!node.collapsed){
            for(int i = 0; i < node.childCount; i++)
                drawNode(g,node.children[i],rank);
            Leaf item;
            for (int i = 0; i < node.size; i++){
                item = node.items[i];
                item.depth = xCursor;
                drawItem(g, yCursor, item);
                addVisible(item);
                yCursor += rowHeight;
            
                if (item.depth + item.rowWidth > maxWidth)
                    maxWidth = item.depth + item.rowWidth;
            }
        }
    }
    /**
     * Draws one row at pixel yCursor, shifted right by item.depth. The text color comes from
     * colors[item.colorIndex].
     */
    private final void drawItem (Graphics g, int yCursor, Leaf item){
        try{
            // Draw the image.
            Image img = null;
            if ((images != null) && (img = images[item.imageIndex]) != null)  g.drawImage(img, 2 + item.depth, imageOffset + yCursor, this);
                        
        }catch(ArrayIndexOutOfBoundsException ex){}
        // Draw the string.
        if (item.originalLabel != null){
            try{
                Color c = null;
                if ((colors != null) && (c = colors[item.colorIndex]) != null) g.setColor(c);
            }catch(ArrayIndexOutOfBoundsException ex){}
            // Also records the selected row's y, so a drawing pass keeps selectedY current. The
            // highlight spans only the item's own width after its icon.
            if (selectedItem != null && selectedItem == item){
                selectedY = yCursor;
                g.fillRect(item.depth + item.textX, yCursor + padding, item.rowWidth - item.textX, rowHeight - padding);
                g.setColor(getBackground());
            }
            g.drawString(item.originalLabel, item.depth + item.textX, yCursor + textOffset);
        }

    }
    /**
     * Walks the tree in the same order as drawNode but only records rows. Example with rowHeight
     * 18: a visible root at rank 0 gets depth 0 and y 0. Its first child node gets depth 16 at y
     * 18, and that child's leaves get depth 32, while the root's own leaves get depth 16. If root
     * is hidden, its children and leaves start at depth 0.
     */
    private void layoutNode(Node node, int rank){
        int xCursor = rank * indent;
        if (!node.hidden){
            node.depth = xCursor;
            addVisible(node);
            yCursor += rowHeight;
            rank++;
            
            xCursor += indent;
            if (xCursor + node.rowWidth > maxWidth)
               maxWidth = xCursor + node.rowWidth;
        }
        // A collapsed node keeps its own row but skips all its descendants.
        if (!node.collapsed){
            for(int i = 0; i < node.childCount; i++)
                layoutNode(node.children[i],rank);
            Leaf item;
            for (int i = 0; i < node.size; i++){
                item = node.items[i];
                // Only leaf rows update selectedY here, so it stays -1 when the selection is not
                // currently visible.
                if (item == selectedItem) selectedY = yCursor;
                item.depth = xCursor;
                addVisible(item);
                yCursor += rowHeight;
            
                if (item.depth + item.rowWidth > maxWidth)
                    maxWidth = item.depth + item.rowWidth;
            }
        }
    }
    
    /**
     * Reports the size relayout last set.
     */
    public final Dimension getMinimumSize() {
        return getSize();
    }
    public final Dimension getPreferredSize() {
        return getSize();
    }
    /**
     * Holds root's monitor so the tree stays still while drawing, then lock for the flat list.
     * When layout is valid, a clip at y 40 with height 50 and rowHeight 18 redraws rows 2 to 5 at
     * y 36, 54, 72 and 90. When it is invalid, every visible row is drawn regardless of the clip;
     * maxWidth is not reset and the canvas size is not changed.
     */
    public final void paint(Graphics g) {
        synchronized (root){
            Rectangle clip = g.getClipBounds();
            Leaf item;
            int lastRow, row, y;
            
            if (!layoutValid){
                // rebuild the list of visible items while drawing them
                 synchronized (lock){
                    selectedY = -1;
                    yCursor = 0;
                    itemCount = 0;
                    drawNode(g,root, 0);
                    layoutValid = true;
                 }
             }else{
                 synchronized(lock){
                    //determine which of the items should be repainted
                    clip = g.getClipBounds();
                    row = clip.y / rowHeight;
                    lastRow = (clip.height + clip.y) / rowHeight;
                    if (lastRow >= itemCount) lastRow = itemCount - 1;
                    for (y = row * rowHeight; row <= lastRow; row++, y += rowHeight ) {
                        item = items[row];
                        drawItem(g, y, item);
                    }
                    
                }
            }
        }
    }
    /**
     * A Node row toggles its collapsed flag, relayouts, and reports an ItemEvent with id 1
     * carrying the Node, which is SELECTED when no leaf is selected. Other rows toggle the
     * selection the same way as the list canvas, but listeners hear about it only on double
     * clicks.
     */
    protected final void onMousePressed(MouseEvent e) {
        int y = e.getY();
        Leaf item;
        int oldRow = -1;
        boolean dblClk = e.getClickCount() > 1;
        if (!layoutValid){
            repaint();
            return;
        }
        
        try {
            // A y below the last row yields null, which always clears the selection: null either
            // equals a null selection or replaces the current one.
            if ((item = y / rowHeight < itemCount ? items[y / rowHeight] : null) instanceof Node){
               ((Node)item).setCollapsed(!((Node)item).collapsed);
               relayout();
               itemListener.itemStateChanged(new ItemEvent(this,1,item, selectedItem == null ? ItemEvent.SELECTED : ItemEvent.DESELECTED ));
            }else{
                if (!dblClk && item == selectedItem){
                    selectedItem = null;
                    oldRow = selectedY;
                    selectedY = -1;
                }else {
                    selectedItem = item;
                    oldRow = selectedY;
                    selectedY = y / rowHeight * rowHeight;
                }

                if (itemListener != null && dblClk) itemListener.itemStateChanged(new ItemEvent(this,1,item, selectedItem == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED ));
            }
        }catch(ArrayIndexOutOfBoundsException ex){} 
        catch(NullPointerException ex){}
        // Repaints the strips of the old and new selected rows.
        if (oldRow != -1) repaint(0,oldRow, maxWidth, rowHeight);
        if (selectedY != -1) repaint(0, selectedY, maxWidth, rowHeight);
    }
    public final synchronized void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }
    public final void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
    /**
     * Returns the selected item's label field, while drawing uses originalLabel.
     */
    public final Object[] getSelectedObjects() {
        Object[] obj;
        if (selectedItem != null) {
            obj = new Object[1];
            obj[0] = selectedItem.label;
            return obj;
        } else return null;
    }
}
