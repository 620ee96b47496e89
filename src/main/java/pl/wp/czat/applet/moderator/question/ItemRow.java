/*
 * Holds one list item as a node of the canvas's doubly linked row chain, together with its
 * selection flag and cached layouts. measure fills separate caches for single-line and wrapped
 * text, each reused while the requested width stays the same. draw paints from the cache of the
 * same mode, so measure must run first for that mode. The dirty flag starts set and is read once
 * by the canvas's layout pass through consumeDirty.
 */
package pl.wp.czat.applet.moderator.question;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

final class ItemRow {
   private ItemCanvas owner;
   private ListItem item;
   private ItemRow next;
   private ItemRow previous;
   /**
    * Font metrics from the last measure, shared by both modes and used by draw for the baseline
    * and line spacing.
    */
   private int ascent;
   private int lineHeight;
   private Dimension singleLineSize;
   private Dimension wrappedSize;
   /**
    * Widths the two caches were last measured for; -1 forces the first measure.
    */
   private int singleLineWidth;
   private int wrappedWidth;
   private boolean dirty;
   private boolean selected;
   private String singleLineText;
   private Vector wrappedLines;

   public ItemRow(ItemCanvas owner, ListItem item) {
      this.owner = owner;
      this.singleLineSize = new Dimension();
      this.wrappedSize = new Dimension();
      this.singleLineWidth = -1;
      this.wrappedWidth = -1;
      this.ascent = 0;
      this.lineHeight = 0;
      this.wrappedLines = new Vector();
      this.singleLineText = null;
      this.selected = false;
      this.dirty = true;
      this.item = item;
   }

   public final ListItem getItem() {
      return this.item;
   }

   public final ItemRow getNext() {
      return this.next;
   }

   public final ItemRow getPrevious() {
      return this.previous;
   }

   public final void setNext(ItemRow next) {
      this.next = next;
   }

   public final void setPrevious(ItemRow prev) {
      this.previous = prev;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
   }

   final boolean consumeDirty() {
      if (this.dirty) {
         this.dirty = false;
         return true;
      } else {
         return false;
      }
   }

   final void clearDirty() {
      this.dirty = false;
   }

   public final java.awt.Dimension measure(FontMetrics fm, boolean wrap, int width) {
      Dimension ret = null;
      int oldWidth;
      if (wrap) {
         ret = this.wrappedSize;
         oldWidth = this.wrappedWidth;
      } else {
         ret = this.singleLineSize;
         oldWidth = this.singleLineWidth;
      }

      // A null FontMetrics returns the cached size, which the canvas uses for hit testing without
      // a Graphics.
      if (fm == null || oldWidth == width)
         return ret;

      if (wrap) {
         this.wrappedWidth = width;
      } else {
         this.singleLineWidth = width;
      }

      this.owner.wrapText = wrap;

      this.ascent = fm.getAscent();
      this.lineHeight = this.ascent + fm.getDescent();

      String line = this.item.getText();

      if (!wrap) { // single line
         this.singleLineText = line;
         ret.width = fm.stringWidth(line);
         ret.height = this.lineHeight;
      } else { // calculate the number of lines and width of the largest line
         this.wrappedLines.removeAllElements();

         char[] lineArray = line.toCharArray();

         int lineStart = 0;
         int lineEnd = lineArray.length;
         int lastSpace = -1;
         int maxWidth = 0;
         int oldw = 0;
         boolean foundText = false;

         int i = 0;
         // Grows the line one character at a time, measuring from lineStart; on overflow it breaks
         // at the last space that follows text, and that space starts the next line. With room for
         // five characters, abc def overflows at e, i goes back to 3, the line is abc, and the
         // next line begins with the space.
         while (i < lineEnd) {
            if (' ' != lineArray[i]) {
               foundText = true;
            } else if (foundText) { // if a space after text, note the position
               lastSpace = i;
            }

            int w = fm.charsWidth(lineArray, lineStart, i - lineStart + 1);
            // i > lineStart keeps at least one character per line, so a character wider than the
            // row still makes progress.
            if (w > width && i > lineStart) { // if we're past end of window
               if (-1 != lastSpace && i != lastSpace) // if we saw a space, scroll back to the space so we can print the space
                  i = lastSpace;

               this.wrappedLines.addElement(String.valueOf(lineArray, lineStart, i - lineStart));
               lineStart = i;

               if (oldw > maxWidth)
                  maxWidth = oldw;

               foundText = false;
               lastSpace = -1;
            } else {
               i++;
            }

            oldw = w;
         }

         if (lineStart != i) { // flush remaining text
            if (oldw > maxWidth)
               maxWidth = oldw;

            this.wrappedLines.addElement(String.valueOf(lineArray, lineStart, i - lineStart));
         }

         ret.width = maxWidth;
         // Height is one line height per wrapped line; empty text gives no lines and zero height.
         ret.height = this.lineHeight * this.wrappedLines.size();
      }

      return ret;
   }

   public final java.awt.Dimension draw(Graphics g, boolean wrap, Point pt) {
      Dimension ret = null;
      // pt is the row's top-left corner; the first baseline sits ascent pixels lower.
      int by = pt.y + this.ascent;

      if (wrap) {
         for (int i = 0, e = this.wrappedLines.size(); i < e; i++) {
            g.drawString((String)this.wrappedLines.elementAt(i), pt.x, by);
            by += this.lineHeight;
         }
         ret = this.wrappedSize;
      } else {
         g.drawString(this.singleLineText, pt.x, by);
         ret = this.singleLineSize;
      }

      // Selection is shown by XOR-filling the measured area with blue, then restoring normal paint
      // mode.
      if (this.selected) {
         g.setXORMode(Color.blue);
         g.fillRect(pt.x, pt.y, ret.width, ret.height);
         g.setPaintMode();
      }

      return ret;
   }

   public final String toString() {
      return new StringBuilder("Item[").append(this.item).append(",selected=").append(this.selected).append("]").toString();
   }
}
