package pl.wp.czat.applet.moderator.question;

/**
 * List item containing text. Used by ListPanel.
 */
public final class TextItem implements ListItem {

   /**
    * With no equals override, two TextItems with equal text are separate list entries.
    */
   private String text;

   /**
    * Create list element using text.
    * @param text item text
    */
   public TextItem(String text) {
      this.text = text;
   }

   public final String getText() {
      return this.text;
   }

   public final String toString() {
      return new StringBuilder("MultilineStringItem[").append(this.text).append("]").toString();
   }
}
