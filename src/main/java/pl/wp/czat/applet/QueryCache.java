/*
 * Gathers server responses of the form id?param?value into a table keyed by "id?param" and joins
 * chunked values. A finished value can then be taken as decoded fields. addResponse stores or
 * appends a chunk and notifies the listener on the final chunk. takeValues reads the entry and
 * then removes it. Both are synchronized on the cache.
 */
package pl.wp.czat.applet;

import java.util.Hashtable;

public final class QueryCache {
	private final Hashtable entries;
	private QueryListener listener;
	
	public QueryCache(QueryListener listener) {
		this.listener = listener;
		entries = new Hashtable();
	}
	
	// Parses "id?param?value"; a trailing '$' marks a chunk that more chunks
	// will follow, so its value is appended to until the final chunk arrives.
	public final synchronized void addResponse(String response) {
		String value;
		if (response == null)
			return;
		int i;
		// Input with no '?' or with '?' as its last character is ignored.
		if ((i = response.indexOf('?')) < 0)
			return;
		if (i >= response.length() - 1)
			return;
		String id;
		if ((id = response.substring(0, i)) == null)
			id = "";
		String tail;
		int index;
		String param;
		boolean complete;
		if ((index = (tail = response.substring(i + 1))
				.indexOf('?')) < 0) {
			// With no second '?', the whole tail is the param and the value is null; it counts as
			// a final chunk.
			param = tail;
			complete = false;
			value = null;
		} else {
			param = tail.substring(0, index);
			int last;
			// The local complete is true for a '$' chunk, and the entry stores the negation, so
			// entry.complete means the final chunk arrived.
			if ((complete = tail.charAt(last = tail.length() - 1) == '$'))
				try {
					value = tail.substring(index + 1, last);
				} catch (IndexOutOfBoundsException e) {
					value = null;
				}
			else
				try {
					value = tail.substring(index + 1);
				} catch (IndexOutOfBoundsException e) {
					value = null;
				}
		}
		QueryEntry entry;
		if ((entry = (QueryEntry) entries.get(id + '?'
				+ param)) == null)
			entries.put(id + '?' + param,
				new QueryEntry(value, !complete));
		else if (entry.complete) {
			entry.value = value;
			entry.complete = !complete;
		} else {
			if (value != null)
				if (entry.value != null)
					entry.value += value;
				else
					entry.value = value;
			entry.complete = !complete;
		}
		if (!complete && listener != null)
			listener.onParsed(id, param);
	}
	
	public final synchronized String[] takeValues(String id,
			String param, boolean isNew) {
		String[] values = readValues(id, param);
		// The entry is removed even when unfinished, so a partial value is dropped and null is
		// returned.
		entries.remove(id + '?' + param);
		return values;
	}
	
	private synchronized String[] readValues(String id, String param) {
		QueryEntry entry;
		if ((entry = (QueryEntry) entries.get(id + '?'
				+ param)) != null && entry.complete)
			if (entry.value == null)
				return null;
			else {
				char[] characters = entry.value.toCharArray();
				// n '&' characters give n+1 fields, each URL-decoded and then passed through
				// convertPolishChars. For example "a&&b" yields "a", "" and "b".
				int i = 1;
				for (int j = 0; j < characters.length; j++)
					if (characters[j] == '&')
						i++;
				String[] value = new String[i];
				StringBuffer buffer = new StringBuffer();
				int k = 0;
				for (int j = 0; j < characters.length; j++)
					if (characters[j] == '&') {
						value[k++] = PolishTextUtils.convertPolishChars(PolishTextUtils
							.urlDecode(buffer.toString()));
						buffer.setLength(0);
					} else
						buffer.append(characters[j]);
				value[k] = PolishTextUtils.convertPolishChars(PolishTextUtils
					.urlDecode(buffer.toString()));
				return value;
			}
		return null;
	}
}
