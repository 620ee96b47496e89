/*
 * Detects listed keywords in chat text and takes its warning messages and limit from ChatConfig
 * into the inherited MessageRotator fields. containsKeyword lowercases the text, capitalises each
 * word while dropping spaces and underscores, then strips punctuation. Keywords starting with an
 * uppercase ASCII letter are looked up at capitalised word starts; all others are searched
 * anywhere in the joined lowercase text.
 */
package pl.wp.czat.applet;

/**
 * Filtrowanie wulgaryzmow i wyrazow tabu
 */
public final class KeywordFilter extends MessageRotator {
	private String [] keywords;

	public KeywordFilter() {
		this.keywords = ChatConfig.profanityWords;
		// A positive profanityLevel selects offensiveWordWarning and becomes the limit; otherwise
		// profanityWarnings is used and the limit keeps its inherited value.
		if (ChatConfig.profanityLevel > 0) {
			this.messages = ChatConfig.offensiveWordWarning;
			this.limit = ChatConfig.profanityLevel;
		} else {
			this.messages = ChatConfig.profanityWarnings;
		}
	}

	/* Usuwa znaki interpunkcyjne z tekstu.
	 */
	private static StringBuffer stripPunctuation(StringBuffer message) {
		StringBuffer accum = new StringBuffer();
		char [] chars = message.toString().toCharArray();
		int i = 0;
		int j = 0;
		while (i < chars.length) {
			char ch = chars[i];
			// Each listed character cuts the text, and only the spans between cuts are kept, so
			// "a,b.c" becomes "abc".
			if (-1 != "'~`!@#$%^&*()+-=,./?><;:|}{][\"\\".indexOf(ch)) {
				if (i > j) {
					accum.append(message.toString().substring(j, i));
				}
				j = i+1;
			}
			i++;
		}
		if (i > j) {
			accum.append(message.toString().substring(j, i));
		}
		return accum;
	}

	// Text in CamelCase
	private static void toCamelCase(StringBuffer text) {
		boolean upperCase = true;
		char [] chars = text.toString().toCharArray();
		text.setLength(0);
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			// Separators are dropped and the next character is uppercased, so "ala ma_kota"
			// becomes "AlaMaKota".
			if (' ' == ch || '_' == ch) {
				upperCase = true;
				continue;
			}

			if (upperCase) {
				text.append(Character.toUpperCase(ch));
			} else {
				text.append(ch);
			}
			upperCase = false;
		}
	}

	/* Sprawdza, czy tekst zawiera ktores ze slow z listy.
	 * Slowa zaczynajace sie wielka litera sa szukane od poczatku wyrazu.
	 */

	public final boolean containsKeyword(String text) {
		StringBuffer saying = new StringBuffer(text.toLowerCase());
		toCamelCase(saying);
		saying = stripPunctuation(saying);
		String puretext = saying.toString();
		// puretext keeps capitals marking word starts, while text is the same string lowercased;
		// "ala ma kota" gives "AlaMaKota" and "alamakota", so a plain keyword may match across
		// word boundaries.
		text = puretext.toLowerCase();
		for (int i = 0; i < this.keywords.length; i++) {
			String keyword = this.keywords[i];
			// Every keyword must be non-empty, because its first character is read
			// unconditionally.
			char ch = keyword.charAt(0);
			if (ch >= 'A' && ch <= 'Z') {
				try {
					// Each occurrence of the capital letter is tried with a case-insensitive
					// match; keyword "Ma" hits "AlaMaKota" at index 3.
					for (int k = 0; -1 != (k = puretext.indexOf(ch, k));) {
						if (puretext.regionMatches(true, k, keyword, 0, keyword.length())) {
							return true;
						}
						k = k + 1;
					}
				} catch (StringIndexOutOfBoundsException e) {
				}
			} else {
				int index = text.indexOf(keyword);
				if (index >= 0) {
					return true;
				}
			}
		}
		return false;
	}
}
