/*
 * Supplies the text that each list row measures, wraps and draws.
 */
package pl.wp.czat.applet.moderator.question;

public interface ListItem {
   String getText();
}
