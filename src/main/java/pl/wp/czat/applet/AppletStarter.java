/*
 * Final subclass of ChatApplet that adds no members and inherits all of its behaviour.
 */
package pl.wp.czat.applet;

public final class AppletStarter extends ChatApplet {
}
