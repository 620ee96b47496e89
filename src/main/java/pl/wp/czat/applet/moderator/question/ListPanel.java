package pl.wp.czat.applet.moderator.question;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * List of selectable items
 */
public final class ListPanel extends Panel {

   /**
    * Package-visible so ItemCanvas can fire double-click events; both sides lock this Vector while
    * using it.
    */
   Vector listeners = new Vector();

   /**
    * Package-visible; ItemCanvas sets its range and enables or disables it as the content height
    * changes.
    */
   Scrollbar scrollbar;
   private ItemCanvas canvas;
   private Dimension size = new Dimension();

   /**
    * Builds the panel with a fixed size
    */
   public ListPanel(Dimension size) {
      // Copied field by field, so later changes to the caller's Dimension don't resize the panel.
      this.size.width = size.width;
      this.size.height = size.height;

      this.canvas = new ItemCanvas(this);

      // Value 0, visible 1, range 0..1: the same idle state ItemCanvas sets when all rows fit.
      this.scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 1);
      // The canvas takes scrollbar moves as its vertical scroll offset.
      scrollbar.addAdjustmentListener(this.canvas);

      setLayout(new BorderLayout());
      add(this.canvas, BorderLayout.CENTER);
      add(this.scrollbar, BorderLayout.EAST);
   }

   /**
    * Returns the size given in the constructor
    */
   @Override
   public final Dimension getMinimumSize() {
      // The same object on every call; a caller that modifies it changes the panel's size.
      return this.size;
   }

   /**
    * Returns the size given in the constructor
    */
   @Override
   public final Dimension getPreferredSize() {
      return this.size;
   }

   /**
    * Passes font change to sub-components
    */
   @Override
   public final void setFont(Font font) {
      super.setFont(font);
      this.canvas.setFont(font);
   }

   /**
    * Adds item at the beginning of the list.
    * If item is already in the list, nothing happens.
    */
   public final void addFirst(ListItem item) {
      this.canvas.addFirst(item);
   }

   /**
    * Adds item at the end of the list.
    * If item is already in the list, nothing happens.
    */
   public final void addLast(ListItem item) {
      this.canvas.addLast(item);
   }

   /**
    * Removes item from the list.
    * If item isn't in the list, nothing happens.
    */
   public final void removeItem(ListItem item) {
      this.canvas.remove(item);
   }

   /**
    * Removes all items from the list.
    */
   public final void removeAll() {
      this.canvas.clear();
   }

   /**
    * Removes items from the end of the list until at most the given count is left. The panel gets repainted.
    */
   public final void truncate(int count) {
      this.canvas.truncate(count);
   }

   /**
    * Switches wrapping of item texts into multiple lines on / off.
    *
    * @param wrapText true if item texts are wrapped to the width of the list
    */
   public final void setWrapText(boolean wrapText) {
      this.canvas.setWrapText(wrapText);
   }

   /**
    * Switches toggle mode on / off.
    * In this mode clicking on an item with Ctrl down will toggle it on or off,
    * and clicking on an item with Shift down will select a range of items.
    *
    * @param toggleMode true if toggle mode is on
    */
   public final void setToggleMode(boolean toggleMode) {
      this.canvas.setToggleMode(toggleMode);
   }

   public final boolean isWrapText() {
      return this.canvas.isWrapText();
   }

   /**
    * Returns all selected items.
    */
   public final java.util.Vector getSelectedItems() {
      return this.canvas.getSelectedItems();
   }

   /**
    * Returns all (displayed) items.
    */
   public final java.util.Vector getItems() {
      return this.canvas.getItems();
   }

   /**
    * ActionEvents are being sent to the listener:
    *
    *    - when the user double-clicks on an item.
    *    The getActionCommand() method of event returns "doubleclick", source of event is this panel.
    *
    * @param listener an object that implements ActionListener to send events to
    */
   public final void addActionListener(ActionListener listener) {
      // Listeners run newest first, inside mousePressed, while the canvas lock is held.
      synchronized (this.listeners) {
         this.listeners.addElement(listener);
      }
   }

}
