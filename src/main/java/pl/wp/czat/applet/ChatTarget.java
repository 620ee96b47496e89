/*
 * Declares what a chat endpoint offers: sending events, connection state, and the nick in plain
 * and encoded form.
 */
package pl.wp.czat.applet;

public interface ChatTarget {
	void send(ChatEvent chatEvent);
	boolean isConnected();
	String getNick();
	String getEncodedNick();
}
