/*
 * Cache slot: value so far; complete once its final chunk arrived.
 */
package pl.wp.czat.applet;

final class QueryEntry {
	public String value;
	public boolean complete;

	public QueryEntry(String value, boolean complete) {
		this.value = value;
		this.complete = complete;
	}
}
