/*
 * QueryCache calls onParsed with the id and param of each finished value.
 */
package pl.wp.czat.applet;

public interface QueryListener {
	void onParsed(String id, String param);
}
