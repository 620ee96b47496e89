/*
 * Keeps a doubly linked chain of rows, indexed by item in a hash table to block duplicates, and
 * draws the visible part of it inside a 1-pixel sunken border with a vertical scrollbar owned by
 * the parent ListPanel. Changes to items, wrapping or width only mark the layout dirty; the next
 * paint measures each row, recomputes the content size, clamps the scroll offset and resets the
 * scrollbar. Scrollbar moves arrive through adjustmentValueChanged. Mouse presses hit-test against
 * the row sizes cached by the last measure, then change the selection or notify the panel's action
 * listeners on a double click.
 */
package pl.wp.czat.applet.moderator.question;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import pl.wp.czat.applet.ChatConfig;

/**
 * A canvas for a ListPanel.
 */
public final class ItemCanvas extends Canvas implements AdjustmentListener, MouseListener {
   /**
    * Read by paint and the mouse hit test to choose which cached row size, single-line or wrapped,
    * is used.
    */
   boolean wrapText = false;
   /**
    * When false, every press selects only the pressed row; when true, Ctrl toggles a row and Shift
    * selects a range.
    */
   private boolean toggleMode = false;

   // Wszystkie oraz zaznaczone elemetny listy
   private java.util.Hashtable itemMap = new java.util.Hashtable();
   /**
    * Head and tail of the row chain; both are null when the list is empty.
    */
   private ItemRow first = null;
   private ItemRow last = null;
   /**
    * Largest row width and summed row height from the last layout pass; also returned as the
    * preferred size.
    */
   private Dimension contentSize = new Dimension();
   private Dimension minSize = new Dimension();
   /**
    * Only y is used for scrolling: it is the number of content pixels hidden above the view.
    */
   private Point scrollOffset = new Point();
   /**
    * Updated by each selection change and removal; when it is 1, getSelectedItems and
    * selectExclusive can skip the full scan.
    */
   private int selectedCount = 0;
   /**
    * Row last clicked or Ctrl-toggled; it is the anchor for Shift range selection and is cleared
    * when that row is removed.
    */
   private ItemRow lastSelected = null;

   // Rozmiary elementów wymagają ponownego przeliczenia
   private boolean layoutDirty;

   // Pola używane podczas rysowania
   private Point paintOrigin = new Point();
   private ListPanel owner;

   /**
    * Builds the canvas as part of the owner panel
    */
   public ItemCanvas(ListPanel owner) {
      super();
      this.owner = owner;
      this.minSize.height = 20;
      this.minSize.width = 50;
      addMouseListener(this);
   }

   /**
    * Sets whether item texts are wrapped into multiple lines.
    */
   public final void setWrapText(boolean wrapText) {
      if (wrapText != this.wrapText) {
         this.wrapText = wrapText;
         markDirty();
         repaint();
      }
   }

   /**
    * Gets whether item texts are wrapped into multiple lines.
    */
   public final boolean isWrapText() {
      return this.wrapText;
   }

   /**
    * Sets toggle mode.
    */
   public final void setToggleMode(boolean toggleMode) {
      if (toggleMode != this.toggleMode) {
         this.toggleMode = toggleMode;
         markDirty();
      }
   }

   /**
    * Adds item at the beginning of the list. If item is already in the list, nothing happens.
    */
   public final synchronized void addFirst(ListItem item) {
      // A new row starts dirty, so if the view is scrolled, the next paint adds its height to the
      // offset and the rows already visible stay in place.
      ItemRow row = new ItemRow(this, item);

      // Hashtable matches items with equals and hashCode, so an equal item counts as already
      // present.
      if (this.itemMap.containsKey(item))
         return;

      this.itemMap.put(item, row);

      if (this.first == null) {
         this.first = row;
         this.last = row;
      } else {
         row.setNext(this.first);
         this.first.setPrevious(row);
         this.first = row;
      }

      markDirty();
      repaint();
   }

   /**
    * Adds item at the end of the list. If item is already in the list, nothing happens.
    */
   public final synchronized void addLast(ListItem item) {
      ItemRow row = new ItemRow(this, item);
      // Unlike addFirst, the appended row is not dirty, so appending never shifts a scrolled view.
      row.clearDirty();

      if (this.itemMap.containsKey(item))
         return;

      this.itemMap.put(item, row);

      if (this.first == null) {
         this.first = row;
         this.last = row;
      } else {
         row.setPrevious(this.last);
         this.last.setNext(row);
         this.last = row;
      }

      markDirty();
      repaint();
   }

   /**
    * Removes an item from the list.
    */
   public final synchronized void remove(ListItem item) {
      ItemRow row = (ItemRow)this.itemMap.get(item);
      if (row == null)
         return;

      this.itemMap.remove(item);

      // Unlink the row by joining its neighbours; head and tail move when the row was at an end.
      ItemRow p = row.getPrevious();
      ItemRow n = row.getNext();
      if (p != null)
         p.setNext(n);
      if (n != null)
         n.setPrevious(p);
      if (this.first == row)
         this.first = n;
      if (this.last == row)
         this.last = p;

      // Keep selectedCount in step so the single-selection shortcuts stay valid.
      if (row.isSelected())
         this.selectedCount--;

      if (this.lastSelected == row)
         this.lastSelected = null;

      markDirty();
      repaint();
   }

   /**
    * Clears all items
    */
   public final synchronized void clear() {
      truncate(0);
   }

   /**
    * Removes items from the end of the list until at most the given count is left. The panel gets repainted.
    */
   public final synchronized void truncate(int count) {
      int cnt = this.itemMap.size();
      // Walks backwards from the tail, dropping one row per pass; with 5 rows and count 3 the loop
      // runs twice and the third row becomes the new tail.
      for (ItemRow row = this.last; row != null && count < cnt; cnt--) {
         if (row.isSelected())
            this.selectedCount--;
         if (this.lastSelected == row)
            this.lastSelected = null;
         this.itemMap.remove(row.getItem());
         this.last = row = row.getPrevious();
         if (row != null)
            row.setNext(null);
      }
      // The loop only maintains last, so the head is cleared here when every row was dropped.
      if (this.last == null)
         this.first = null;
      markDirty();
      repaint();
   }

   /**
    * Gets selected items as a vector containing the same ListItems as entered to this canvas.
    */
   public final synchronized java.util.Vector getSelectedItems() {
      java.util.Vector vec = new java.util.Vector();
      vec.ensureCapacity(this.selectedCount);
      // With exactly one selected row that is lastSelected, skip the scan; otherwise collect
      // selected rows in list order.
      if (1 == this.selectedCount && this.lastSelected != null && this.lastSelected.isSelected()) {
         vec.addElement(this.lastSelected.getItem());
      } else if (this.selectedCount > 0) {
         for (ItemRow row = this.first; row != null; row = row.getNext()) {
            if (row.isSelected())
               vec.addElement(row.getItem());
         }
      }
      return vec;
   }

   /**
    * Gets all the items as a vector containing the same ListItems as entered to this canvas.
    */
   public final java.util.Vector getItems() {
      java.util.Vector vec = new java.util.Vector();
      vec.ensureCapacity(this.itemMap.size());
      for (ItemRow row = this.first; row != null; row = row.getNext())
         vec.addElement(row.getItem());
      return vec;
   }

   /**
    * Repaints the panel whenever new font gets set
    */
   public final void setFont(Font font) {
      super.setFont(font);
      markDirty();
      repaint();
   }

   private Dimension getInnerSize() {
      // Strips the 1-pixel border on each side: a 100x50 canvas gives 98x48.
      Dimension sz = getSize();
      sz.height -= 2;
      sz.width -= 2;
      return sz;
   }

   /**
    * Updates the layout or the scrollbar whenever canvas size changes
    */
   public final void setBounds(int x, int y, int width, int height) {
      // A width change can change wrapping, so layout waits for the next paint; a height-only
      // change just re-clamps the offset and resizes the scrollbar thumb from the existing content
      // size.
      Dimension sz1 = getSize();
      super.setBounds(x, y, width, height);
      if (sz1.width != width) {
         markDirty();
      } else {
         Dimension sz = getInnerSize();
         clampScroll(this.contentSize, sz);
         updateScrollbar(this.contentSize, sz, this.scrollOffset);
      }
   }

   // ad AdjustmentListener
   public final void adjustmentValueChanged(AdjustmentEvent e) {
      // The scrollbar value is the pixel count hidden above the view, so it becomes the offset
      // directly; horizontal offset stays 0.
      this.scrollOffset.x = 0;
      this.scrollOffset.y = e.getValue();
      repaint();
   }

   /**
    * Paint the canvas
    */
   public final synchronized void paint(Graphics g) {
      Dimension sz;

      // The original colour is restored before rows are drawn, so border and background use the
      // moderator colour while text uses the caller's colour.
      Color origColor = g.getColor();
      FontMetrics fm = g.getFontMetrics(getFont());

      g.setColor(ChatConfig.multilineModColor);

      if (this.layoutDirty) {
         this.layoutDirty = false;

         if (fm != null) {
            sz = getInnerSize();

            this.contentSize.setSize(0,0);

            // yold records whether the view was scrolled before this pass; only then do newly
            // added dirty rows push the offset down by their height.
            int yold = (0 != this.scrollOffset.y) ? 1 : 0;

            // A canvas with no inner area is left with a content size of 0x0.
            if (sz.width > 0 && sz.height > 0) {
               ItemRow item = this.first;
               while (item != null) {
                  Dimension rsz = item.measure(fm, this.wrapText, sz.width);

                  if (rsz.width > this.contentSize.width)
                     this.contentSize.width = rsz.width;

                  // consumeDirty is evaluated first, so each row's dirty flag is cleared on its
                  // first layout even when the view is at the top.
                  if (item.consumeDirty() && yold != 0)
                     this.scrollOffset.y += rsz.height;

                  this.contentSize.height += rsz.height;

                  item = item.getNext();
               }
            }

            // Clamp after accumulating, since the offset may now lie past the end of the new
            // content.
            clampScroll(this.contentSize, sz);
            updateScrollbar(this.contentSize, sz, this.scrollOffset);
         }
      }

      sz = getSize();

      // The fill and clip cover only the inner area, so rows cannot draw over the border.
      g.draw3DRect(0, 0, sz.width-1, sz.height-1, false);
      g.fillRect(1, 1, sz.width-2, sz.height-2);
      g.setClip(1, 1, sz.width-2, sz.height-2);
      g.setColor(origColor);

      // Maps content y=0 to the screen: an offset of 25 gives -24, the +1 skipping the border.
      this.paintOrigin.x = -this.scrollOffset.x + 1;
      this.paintOrigin.y = -this.scrollOffset.y + 1;

      int lh = 0;
      ItemRow row = this.first;
      // Skip rows wholly above the view. With 10-pixel rows and offset 25, the bottoms reach -14,
      // -4, then 6, stopping at the third row; subtracting its height gives -4, its top, so it is
      // drawn partly clipped.
      while (row != null) {
         this.paintOrigin.y += lh = row.measure(fm, this.wrapText, sz.width - 2).height;
         if (this.paintOrigin.y >= 0)
            break;
         row = row.getNext();
      }
      this.paintOrigin.y -= lh;

      // Draw rows until the next row's top falls at or below the canvas height.
      while (row != null) {
         this.paintOrigin.y += row.draw(g, this.wrapText, this.paintOrigin).height;
         if (this.paintOrigin.y >= sz.height)
            break;
         row = row.getNext();
      }
   }

   /**
    * Returns minimum size of canvas
    */
   public final Dimension getMinimumSize() {
      return this.minSize;
   }

   /**
    * Returns required size of canvas
    */
   public final Dimension getPreferredSize() {
      // Returns the live content size from the last layout, not a copy.
      return this.contentSize;
   }

   /***********************************************
    * Prywatne inne metody
    ***********************************************/

   /**
    * Marks the layout as requiring recalculation
    */
   private void markDirty() {
      // invalidate marks the component as needing layout; the measuring itself is deferred to
      // paint.
      this.layoutDirty = true;
      this.invalidate();
   }

   /**
    * Applies rules for scrolling up and down
    */
   private void clampScroll(Dimension cs, Dimension sz) {
      // If everything fits, scroll to the top; otherwise cap the offset so the view bottom is not
      // past the content end: content 300, view 100 and offset 250 give 50 > 0, so the offset
      // becomes 200.
      if (sz.height >= cs.height) {
         this.scrollOffset.y = 0;
      }
      else if (sz.height - cs.height + this.scrollOffset.y > 0)
         this.scrollOffset.y = cs.height - sz.height;
   }

   /**
    * Updates the scrolllbar, enabling, disabling or making it appropriately large when necessary.
    */
   private void updateScrollbar(Dimension cs, Dimension sz, Point so) {
      // When content fits, a disabled 0..1 scrollbar is set. Otherwise the value is the offset,
      // the visible amount is the view height and the maximum is the content height, so the thumb
      // spans view over content and a page step scrolls one view.
      if (cs.height <= sz.height) {
         this.owner.scrollbar.setEnabled(false);
         this.owner.scrollbar.setValues(0, 1, 0, 1);
      } else {
         this.owner.scrollbar.setValues(so.y, sz.height, 0, cs.height);
         this.owner.scrollbar.setBlockIncrement(sz.height);
         this.owner.scrollbar.setEnabled(true);
      }
   }

   /**
    * Makes given item the only selected one.
    */
   private void selectExclusive(ItemRow item) {
      // With one known selection, only that row is cleared; otherwise every row is cleared before
      // the pressed one is selected.
      if (1 == this.selectedCount && this.lastSelected != null && this.lastSelected.isSelected()) {
         this.lastSelected.setSelected(false);
      } else {
         for (ItemRow row = this.first; row != null; row = row.getNext())
            row.setSelected(false);
      }
      item.setSelected(true);
      this.lastSelected = item;
      this.selectedCount = 1;
      repaint();
   }

   /**
    * Handles mouse events
    */
   public final synchronized void mousePressed(MouseEvent event) {
      int mx = event.getX();
      int my = event.getY();

      ItemRow item = null;
      // Row bottoms are accumulated from the scrolled top as in paint; the first row whose bottom
      // lies below the press is hit. A null FontMetrics makes measure return the cached size, and
      // presses below the last row select nothing.
      int y0 = -this.scrollOffset.y + 1;
      ItemRow row = this.first;
      while (row != null) {
         y0 += row.measure(null, this.wrapText, 0).height;
         if (my < y0) {
            item = row;
            break;
         }
         row = row.getNext();
      }

      if (item == null)
         return;

      // Popup-trigger presses and presses without the left button leave the selection unchanged.
      if (event.isPopupTrigger())
         return;

      int mod = event.getModifiers();
      if (0 == (mod & java.awt.event.InputEvent.BUTTON1_MASK))
         return;

      // A click count above 1 notifies the panel's listeners, newest first, with the panel as
      // source and command doubleclick; the selection made by the first click is kept.
      if (event.getClickCount() > 1) {
         java.awt.event.ActionEvent e = new java.awt.event.ActionEvent(this.owner, 0, "doubleclick");
         // Holding the vector's lock keeps addActionListener from changing it during the loop.
         synchronized (this.owner.listeners) {
            java.util.Vector v = this.owner.listeners;
            for (int i = v.size() - 1; i >= 0; i--)
               ((java.awt.event.ActionListener) v.elementAt(i)).actionPerformed(e);
         }
         return;
      }

      if (this.toggleMode) {
         if (!event.isShiftDown()) {
            if (!event.isControlDown()) {
               selectExclusive(item);
            } else { // toggle item
               // Ctrl toggles only this row, adjusting the count by one and making the row the
               // range anchor.
               boolean oldSelected = item.isSelected();
               if (oldSelected)
                  this.selectedCount--;
               else
                  this.selectedCount++;
               item.setSelected(!oldSelected);
               this.lastSelected = item;
               repaint();
            }
         } else { // select everything between last_selected and pressed item
            // Shift with an anchor selects the inclusive span between anchor and pressed row, in
            // either order, and deselects everything else; the anchor stays unchanged. Without an
            // anchor, or on the anchor, it acts as a plain click.
            if (this.lastSelected != null && item != this.lastSelected) {
               boolean set = false;
               this.selectedCount = 0;
               for (ItemRow row1 = this.first; row1 != null; row1 = row1.getNext()) {
                  boolean toSet = set;

                  // set flips at each endpoint and both endpoints are forced on: for rows A B C D
                  // with anchor B and a press on D, A stays off, B flips on, C stays on, and D
                  // flips set off but is still selected.
                  if (row1 == this.lastSelected || row1 == item) {
                     set = !set;
                     toSet = true;
                  }

                  row1.setSelected(toSet);
                  if (toSet)
                     this.selectedCount++;
               }
               repaint();
            } else {
               selectExclusive(item);
            }
         }
      } else { // !toggle_mode
         selectExclusive(item);
      }
   }

   /**
    * Only presses are handled; the remaining MouseListener callbacks do nothing.
    */
   public final void mouseEntered(MouseEvent _evt) {
   }

   public final void mouseExited(MouseEvent _evt) {
   }

   public final void mouseClicked(MouseEvent _evt) {
   }

   public final void mouseReleased(MouseEvent _evt) {
   }

}
