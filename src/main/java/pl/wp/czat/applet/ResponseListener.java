/*
 * A callback that receives a dialog's subject and the chosen label.
 */
package pl.wp.czat.applet;

public interface ResponseListener {
    void respond(Object subject, String clicked);
    
}
