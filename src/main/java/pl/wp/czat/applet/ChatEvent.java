/*
 * An empty base for all events; its package-private constructor limits subclasses to this package.
 */
package pl.wp.czat.applet;

public abstract class ChatEvent {
	ChatEvent() {}
}
