/*
 * Keeps a flat list of NodeItem rows and draws them, one per row, on a Canvas meant to sit inside
 * a ScrollPane. setItems, insert, removeByText and clear change the array and then call
 * updateSize, which resizes the canvas to maxWidth by count rows and revalidates the enclosing
 * ScrollPane. Lookups by name build a probe NodeItem and try it with each kind from kindCount-1
 * down to 0. Mouse presses arrive through ListMouseAdapter and go to performSelection, which turns
 * a pixel y into a row, toggles the selection, notifies the ItemListener chain and repaints only
 * the old and new row strips.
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
import java.util.Vector;

/**
 * Scrollable canvas that draws a sorted list of NodeItem rows, all the same height and stacked
 * from y 0. The binary searches in insert, indexOf and collectPrefixMatches rely on
 * items[0..count) staying sorted by compareTo. Mutations and painting lock on lock, which stays
 * the same when the items array is replaced.
 */
final public class ListCanvas extends Canvas implements ItemSelectable{
    /**
     * Backing array where only items[0..count) are live; insert and setItems swap in a larger
     * array when they need room.
     */
    private NodeItem[] items = new NodeItem[50];
    /**
     * Taken by mutations, lookups, painting and selection; Java monitors are reentrant, so
     * contains, find and removeByText can call indexOf while already holding it.
     */
    private final Object lock = new Object();
    private int count = 0;
    /**
     * Spare slots added each time items is reallocated.
     */
    private int growth = 50;
    private Image[] images;
    private Color[] colors;
    private Font font;
    private FontMetrics fontMetrics;
    /**
     * Pixel height of every row, padding included; set by updateMetrics and used both to map y to
     * a row and a row to y.
     */
    private int rowHeight;
    /**
     * Vertical offset of the icon inside a row.
     */
    private int imageOffset;
    /**
     * Offset of the text baseline inside a row, drawn at textBaseline + row * rowHeight.
     */
    private int textBaseline;
    /**
     * Widest measured row; it grows in setItems and insert and is reset to 0 only by setItems and
     * clear.
     */
    private int maxWidth = 0;
    /**
     * Kinds probed by contains, find and removeByText run from 0 to kindCount-1.
     */
    private int kindCount = 0;
    private NodeItem selectedItem = null;
    /**
     * Pixel y of the top of the selected row, not its index, or -1 when nothing is selected.
     */
    private int selectedRow = -1;
    /**
     * Canvas size in pixels; getMinimumSize and getPreferredSize hand out this same object and
     * updateSize changes it in place.
     */
    private java.awt.Dimension contentSize = new Dimension();
    private int firstRow;
    private int lastRow;
    private int mouseY;
    /**
     * Gap in pixels at the top of each row; the selection highlight starts below it.
     */
    private int padding;
    private transient ItemListener itemListener = null;
    /**
     * When false, updateSize resizes and revalidates but does not call repaint.
     */
    private boolean repaintOnChange = true;
    /**
     * A null font keeps the component's current font. fontMetrics, images and padding must be set
     * before updateMetrics, because it derives the row geometry from all three.
     */
    public ListCanvas(Font font, Color[] colors, Image[] images,int kindCount, int padding, boolean repaint) {
        if (font != null) super.setFont(font);
        this.font = getFont();
        fontMetrics = getFontMetrics(this.font);
        this.colors = colors;
        this.images = images;
        this.kindCount = kindCount;
        this.padding = padding;
		repaintOnChange = repaint;
        updateMetrics();
        addMouseListener(new ListMouseAdapter(this));
    }
    /**
     * Copies the live rows and the row geometry from another canvas while holding only this
     * canvas's lock. The NodeItem objects are shared, not cloned. Selection, images, colors and
     * contentSize are not copied, and no resize or repaint follows.
     */
    final void copyFrom(ListCanvas original){
        synchronized (lock){
            // The existing array is reused when it already has room for the source rows.
            if (items.length < original.count){
                items = new NodeItem[original.count];
            }
            System.arraycopy(original.items, 0, items, 0, original.count);
            count = original.count;
            rowHeight = original.rowHeight;
            imageOffset = original.imageOffset;
            textBaseline = original.textBaseline;
            maxWidth = original.maxWidth;
            kindCount = original.kindCount;
        }
    }
    /**
     * Replaces the whole content with itemsToAdd, measures each item and sorts once at the end
     * instead of inserting one by one. A null array leaves the list untouched. The references are
     * copied, so the caller's own objects receive textX and rowWidth from measureItem.
     */
    final void setItems(NodeItem[] itemsToAdd, boolean rebuild) {
        if (itemsToAdd == null) return;
        synchronized (lock){
            // remove all current items first
            for (int i = 0; i < count; i++) {
                // Slots past the last live row are null, so the first null ends the clearing
                // early.
                if (items[i] == null) break;
                items[i] = null;
            }
            count = 0;
            maxWidth = 0;
            // first we reallocate items arrays if necessary
            if (itemsToAdd.length > (items.length - count)){
                // now reallocate
                NodeItem[] tmpItems = new NodeItem[count + itemsToAdd.length + growth];
                // count is 0 at this point, so the size test compares itemsToAdd with the whole
                // array, and a replacement array gets itemsToAdd.length + growth slots; for
                // example, 120 items with growth 50 give 170 slots.
                System.arraycopy(items, 0, tmpItems, 0, count);
                items = tmpItems;
            }
            // now we transfer items from itemsToAdd into ours
            System.arraycopy(itemsToAdd, 0, items, count, itemsToAdd.length);
                 // now calculate the max width

            int w;
            // measureItem also stores textX and rowWidth on each item, and paint later relies on
            // those values.
            for (int i = count, size = count + itemsToAdd.length; i < size; i++) {
                w = this.measureItem(items[i]);
                if (w > maxWidth) maxWidth = w;
            }
            count += itemsToAdd.length;
            // One sort after the bulk copy puts items[0..count) in compareTo order for the binary
            // searches; with zero items hi0 is -1 and sortRange returns at once.
            sortRange(items, 0, count - 1);
            updateSize();
        }
    }
    /**
     * Recursive quicksort of a[lo0..hi0] inclusive, using the middle element as pivot and
     * compareTo as the order. Example with [B, A]: the pivot is B, lo stops at 0 and hi stops at
     * 1, and they swap to give [A, B] with lo 1 and hi 0. The bounds are then swapped back to 0
     * and 1, and both recursive calls get single-element ranges and return.
     */
    private void sortRange(NodeItem a[], int lo0, int hi0) {
        int lo = lo0;
        int hi = hi0;
        NodeItem mid;
        if (lo >= hi)
            return;
        mid = a[(lo + hi) >> 1];
        // lo moves past entries smaller than the pivot and hi moves past larger ones; an entry
        // equal to the pivot stops either scan.
        while (lo < hi) {
            while (lo < hi && mid.compareTo(a[lo]) > 0)
                lo++;
            while (lo < hi && mid.compareTo(a[hi]) < 0)
                --hi;
			if (lo < hi) {
			    NodeItem t = a[lo];
			    a[lo] = a[hi];
			    a[hi] = t;
				++lo;
				--hi;
			}
        }
        // After a swap the two scans can cross by one, so lo <= hi is restored before splitting.
        if (hi < lo) {
			int t = hi;
			hi = lo;
			lo = t;
        }
        sortRange(a, lo0, lo);
        // When lo never left lo0, the right half starts one slot further on, so the recursion
        // works on a shorter range.
        sortRange(a, lo == lo0 ? lo+1 : lo, hi0);
    }
    /**
     * A binary search finds the insert position, then the tail shifts right by one. An item
     * comparing equal to an existing one is not added, and nothing is resized. With an empty list
     * maxIdx is -1, so the loop and the final compare are skipped and the item goes to slot 0.
     * Example: adding D to [A, C, E] narrows to slot 2, D sorts before E and lands at 2 to give
     * [A, C, D, E]; adding F ends past E and is appended at 3.
     */
    final void insert(NodeItem newItem) {
        synchronized (lock){
            int minIdx = 0;
            int maxIdx = count - 1;
            int midIdx = 0;
            while ((maxIdx > minIdx)) {
                midIdx = (minIdx + maxIdx) >> 1;
                int cmp = newItem.compareTo(items[midIdx]);
                if (cmp < 0) {
                    maxIdx = midIdx;
                } else if (cmp > 0) {
                    minIdx = midIdx + 1;
                }else {
                    return;
                }
            }
            if (maxIdx == minIdx)  {
                int cmp = newItem.compareTo(items[minIdx]);
                if (cmp > 0) minIdx++;
                else if(cmp == 0) return;
            }
            // If a free slot exists, items[minIdx..count) moves up in place; otherwise everything
            // is copied into an array growth slots larger, leaving the gap at minIdx.
            if (items.length > count){
                System.arraycopy(items, minIdx, items, minIdx + 1, count - minIdx);
            }else{
                NodeItem[] tmpItems = new NodeItem[items.length + growth];
                System.arraycopy(items, 0, tmpItems, 0, minIdx);
                System.arraycopy(items, minIdx, tmpItems, minIdx + 1, count - minIdx);
                items = tmpItems;
            }
            items[minIdx] = newItem;
            count++;
            // maxWidth only grows here; a narrower item does not shrink it.
            int w = measureItem(newItem);
            if (w > maxWidth) {
                maxWidth = w;
            }
            updateSize();
        }
    }

    /**
     * A binary search for a row comparing equal to the probe returns its index, or -1 when none
     * matches. An empty list also gives -1, since maxIdx starts at -1 and the final test fails.
     */
    private int indexOf(NodeItem newItem) {
        synchronized (lock){
            int minIdx = 0;
            int maxIdx = count - 1;
            int midIdx = 0;
            boolean equal = false;
            while ((maxIdx > minIdx)) {
                midIdx = (minIdx + maxIdx) >> 1;
                int cmp = newItem.compareTo(items[midIdx]);
                if (cmp < 0) {
                    maxIdx = midIdx;
                } else if (cmp > 0) {
                    minIdx = midIdx + 1;
                }else {
                    minIdx = midIdx;
                    equal = true;
                    break;
                }
            }
            if (equal || (maxIdx == minIdx) && newItem.compareTo(items[minIdx]) == 0)  return minIdx;
        }
        return -1;
    }

    final boolean contains(String name) {
        synchronized (lock){
            // The probe carries only the name, and its kind is overwritten on each attempt.
            NodeItem searchedItem = new NodeItem(name, 0);
            // The probe is tried with every kind from kindCount-1 down to 0, so an item with any
            // of those kinds matches. With kindCount 0 nothing is found.
            for (int i = kindCount - 1; i >= 0; i--) {
                searchedItem.kind = i;
                if (indexOf(searchedItem) != -1) return true;
            }
        }
        return false;
    }
    /**
     * Appends to bin the names, as strings rather than items, that start with item.name in exactly
     * the same case. The binary search stops on an entry equal to the probe or where the probe
     * would be inserted. The scan then moves forward only and stops at the first name that does
     * not start with the prefix even when case is ignored.
     */
    final void collectPrefixMatches(NodeItem item, Vector bin){
        synchronized (lock){
            // first search (binary search) for prefix
            int minIdx = 0;
            int maxIdx = count - 1;
            int midIdx = 0;
            int cmp;
            while ((maxIdx > minIdx)) {
                midIdx = (minIdx + maxIdx) >> 1;
                cmp = item.compareTo(items[midIdx]);
                if (cmp < 0) {
                    maxIdx = midIdx;
                } else if (cmp > 0) {
                    minIdx = midIdx +1;
                }else{
                    minIdx = midIdx;
                    break;
                }
            }
            String value;
            // walk forward while the names still match the prefix ignoring case
            for (int i = minIdx, limit = count; i < limit && (value = items[i].name).regionMatches(true,0,item.name,0, item.name.length()); i++){
                // Case-insensitive matches keep the walk going, but only exact-case prefixes are
                // collected.
                if (value.regionMatches(false,0,item.name,0,item.name.length())) bin.addElement(value); // strong match
            }
        }
    }
    /**
     * Returns the matching item for the highest kind that has one, or null.
     */
    final NodeItem find(String name) {
        synchronized (lock){
            NodeItem searchedItem = new NodeItem(name, 0);
            int index = -1;
            for (int i = kindCount - 1; i >= 0; i--) {
                searchedItem.kind = i;
                if ((index = indexOf(searchedItem)) != -1) return items[index];
            }
        }
        return null;
    }
    /**
     * Removes and returns the first match, searching from the highest kind, or returns null.
     * Selection is dropped if the removed item was selected. maxWidth keeps its value.
     */
    final NodeItem removeByText(String name) {
        synchronized (lock){
            NodeItem searchedItem = new NodeItem(name, 0);
            int index = -1;
            NodeItem foundItem = null;
            for (int i = kindCount - 1; i >= 0; i--) {
                searchedItem.kind = i;
                if ((index = indexOf(searchedItem)) != -1) {
                    if (selectedItem == items[index]) selectedItem = null;
                    foundItem = items[index];
                    // The rows after index shift down by one to close the gap, and the vacated
                    // last slot is then nulled.
                    if (index < count) System.arraycopy(items, index + 1, items, index, count - index - 1);
                    count--;
                    items[count] = null;
                    updateSize();
                    break;
                }
            }
            if (foundItem != null) return foundItem;
        }
        return null;
    }
    /**
     * Nulls each live slot from the end; the loop leaves count at -1, so it is set back to 0.
     * maxWidth returns to 0, while selectedItem is not changed.
     */
    protected final void clear() {
        synchronized (lock){
            while (--count >= 0) {
                items[count] = null;
            }
            count = 0;
            maxWidth = 0;
            updateSize();
        }
    }
    /**
     * Derives rowHeight, textBaseline and imageOffset from the font and from the height of the
     * first non-null image only. Example with textHeight 15, maxAscent 12, padding 2 and no image:
     * the descent part is (15-12)/2 = 1, the row is 16 and the baseline 13, so rowHeight is 18,
     * textBaseline 15 and imageOffset 2.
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
        // Image.getHeight returns -1 while the height is not yet known, and that value falls into
        // the small-image case below.
        if (img != null) imageHeight = img.getHeight(this);
        // Calculate the size of a row.
        // A small image is centered vertically against the text,
        // a tall image makes the row large enough to fit it.
        int imageTopEdge;
        int row;
        if (img == null) {
            int stringDescent;
            stringDescent = (textHeight - stringAscent)/2; //  vertical padding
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
            // This branch covers images from 12 to 18 px; a 16px image adds (16-12)/2 = 2, which
            // gives a row of 17 and a baseline of 14.
            int stringDescent = (imageHeight - stringAscent)/2;
            imageTopEdge= 0;
            row = textHeight + stringDescent;
            stringAscent += stringDescent;
        }
        rowHeight = row + padding; // for spaces between rows
        textBaseline = stringAscent + padding;
        imageOffset = imageTopEdge + padding;
    }
    /**
     * Width is image + 2 gap + text + 2 margin. For a 16px icon and 40px text, item.textX is 18
     * (the text x) and item.rowWidth is 60. Without an image, item.textX is 2.
     */
    private int measureItem(NodeItem item) {
        int imageWidth = 0;
        int stringWidth = 0;
        String s = null;
        if (item != null) s = item.name;
        if (s != null) stringWidth = fontMetrics.stringWidth(s);
        Image img = null;
        // An imageIndex of -1 is skipped here; any other index outside images throws, is caught,
        // and the item is measured as having no image.
        if (images != null && item.imageIndex != -1) {
            try{ img = (images [item.imageIndex]);
            }catch (ArrayIndexOutOfBoundsException e){}
        }
        if (img != null) {
            imageWidth = img.getWidth(this);
            imageWidth += 2; // Item length is image plus text plus gap.
            item.textX = imageWidth;
        }else {
            item.textX = 2;
        }
        item.rowWidth = imageWidth + stringWidth + 2;
        return imageWidth + stringWidth + 2; // plus 2 as a margin
    }
    /**
     * Sets the canvas to maxWidth by rowHeight * count, then walks up the parent chain to the
     * nearest ScrollPane and validates it so its scrollbars follow the new size. Only the first
     * ScrollPane found is revalidated. Every caller holds lock.
     */
    private void updateSize(){
        contentSize.setSize(maxWidth,rowHeight * count);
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
     * Hands out the live contentSize object, so later changes made by updateSize show through it.
     */
    public final Dimension getMinimumSize() {
        return contentSize;
    }
    public final Dimension getPreferredSize() {
        return contentSize;
    }
    /**
     * Draws only the rows that meet the clip. Example: with rowHeight 18, a clip at y 40 with
     * height 50 gives rows 40/18 = 2 through 90/18 = 5, clamped to count - 1. The icon goes at x 2
     * and the text at item.textX, both cached by measureItem.
     */
    public final void paint(Graphics g) {
         NodeItem item;
         synchronized (lock){
            firstRow = 0; lastRow = count - 1;
            // Without a selection, any remembered row position is dropped as well.
            if (selectedItem == null) selectedRow = -1;
            Rectangle clip = g.getClipBounds();
            firstRow = clip.y / rowHeight;
            lastRow = (clip.height + clip.y) / rowHeight;
            if (lastRow >= count) lastRow = count - 1;
            Color bg = getBackground();
            for (int row = firstRow; row <= lastRow; row++) {
                item = items[row];
                try{
                    // Draw the image.
                    Image img = null;
                    // An imageIndex outside images, including -1, throws and is caught, so the row
                    // is drawn without an icon.
                    if ((images != null) && (img = images[item.imageIndex]) != null)  g.drawImage(img, 2, imageOffset + row * rowHeight, this);
                        
                }catch(ArrayIndexOutOfBoundsException ex){}
                // Draw the string.
                if (item.name != null){
                    try{
                        Color c = null;
                        // A null or out-of-range color leaves the Graphics color from the previous
                        // row in place.
                        if ((colors != null) && (c = colors[item.colorIndex]) != null) g.setColor(c);
                    }catch(ArrayIndexOutOfBoundsException ex){}
                    // The selected row is filled from its text start to maxWidth below the padding
                    // gap, and its text is drawn in the background color. selectedRow is refreshed
                    // to the row's pixel y.
                    if (selectedItem != null && selectedItem == item){
                        selectedRow = row * rowHeight;
                        g.fillRect(item.textX, selectedRow + padding, maxWidth - item.textX, rowHeight - padding);
                        g.setColor(bg);
                    }
                    g.drawString(item.name, item.textX, textBaseline + row * rowHeight);
                }
            }
        }
        
    }
	// 1.1ish event model
    protected final void onMousePressed(MouseEvent e) {
        // A click count above one counts as a double click; the raw y goes to performSelection.
        mouseY = e.getY();
        boolean dblClk = e.getClickCount() > 1;
        performSelection(mouseY, dblClk);
    }
    /**
     * Selects the item as if its row had been clicked once. It does nothing for an item not in the
     * list (index -1), and nothing for the current selection, where a single click would deselect
     * it.
     */
    public final void selectItem(NodeItem item) {
        int index = indexOf(item);
        pl.wp.czat.applet.ChatApplet.verboseLog("Node At position :"+index);
        if (index >= 0 && index < count && !items[index].equals(selectedItem))
            performSelection(index*rowHeight,false);
    }
    /**
     * Maps pixel y to row y / rowHeight; for example, y 40 with rowHeight 18 is row 2, and
     * selectedRow becomes 36. A single click on the selected item clears the selection, and any
     * other click selects the row. Listeners are called while lock is held. A y on a spare null
     * slot returns with no change, and a y past the array end clears the selection through the
     * caught exception.
     */
    private void performSelection(int y, boolean dblClk) {
        pl.wp.czat.applet.ChatApplet.verboseLog("trying to perform selection on "+y+" is dblClk: "+dblClk);
        NodeItem item;
        int oldRow = -1;
        synchronized (lock){
            if (count == 0) return;
            try {
                if ((item = items[y / rowHeight]) == null) return;
                if (!dblClk && item == selectedItem){
                    selectedItem = null;
                    oldRow = selectedRow;
                    selectedRow = -1;
                }else {
                    selectedItem = item;
                    oldRow = selectedRow;
                    selectedRow = y / rowHeight * rowHeight;
                }
                if (itemListener != null) {
                    // A double click always selects, so this event always carries SELECTED.
                    if (dblClk){
                        // double clicks are reported with event id 1
                        itemListener.itemStateChanged(new ItemEvent(this,1,item.name, selectedItem == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED ));
                    }else{
                        itemListener.itemStateChanged(new ItemEvent(this,ItemEvent.ITEM_STATE_CHANGED,item.name, selectedItem == null ? ItemEvent.DESELECTED : ItemEvent.SELECTED ));
                    }
                }
            }catch (ArrayIndexOutOfBoundsException ex) {
                selectedItem = null;
            }
        }
        
        // Only the strips of the previously and newly selected rows are repainted, not the whole
        // canvas.
        if (oldRow != -1) repaint(0,oldRow, maxWidth, rowHeight);
        if (selectedRow != -1) repaint(0, selectedRow, maxWidth, rowHeight);
    }
    /**
     * Listeners are chained with AWTEventMulticaster: itemListener is null when none is registered
     * and a single combined reference otherwise.
     */
    public final synchronized void addItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }
    public final void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
    final String getSelectedText() {
        return selectedItem == null ? null : selectedItem.name;
    }
    final int itemCount(){
        return count;
    }
    /**
     * Returns the selected item's name, not the NodeItem, in a one-element array, or null when
     * nothing is selected.
     */
    public final Object[] getSelectedObjects() {
        Object[] obj;
        if (selectedItem != null) {
            obj = new Object[1];
            obj[0] = selectedItem.name;
            return obj;
        } else return null;
    }
    /**
     * Lists the live rows as NL[a, b, ] with a separator after each row, including the last.
     */
    public final String toString(){
        StringBuffer buffer = new StringBuffer("NL[");
        for (int i = 0; i < count; i++){
            buffer.append(items[i]);
            buffer.append(", ");
        }
        buffer.append("]");
        return buffer.toString();
    }
}
