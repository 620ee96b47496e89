/*
 * Holds a store of WhoisInfo records keyed by nick, plus static text helpers: two single-byte to
 * Unicode letter mappers, a UTF-8 based diacritic stripper, a URL decoder and a tokenizer that
 * returns its tokens in reverse. Every store method lower-cases its key, so nicks that differ only
 * in case share one record.
 */
package pl.wp.czat.applet;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PolishTextUtils {
	/**
	 * Maps each lower-cased nick to its WhoisInfo; only the instance methods use it.
	 */
	private final Hashtable entries = new Hashtable();

	/**
	 * Reuses the record of a nick already known in any letter case, or creates one, then sets it
	 * from the lower-cased nick and the host.
	 */
	public final void addEntry(String nick, String host) {
		WhoisInfo whoisInfo = null;

		String lowerCaseKey = nick.toLowerCase();

		if ((whoisInfo = (WhoisInfo) this.entries.get(lowerCaseKey)) == null) {
			whoisInfo = new WhoisInfo();
			this.entries.put(lowerCaseKey, whoisInfo);
		}

		whoisInfo.set(lowerCaseKey, host);
	}

	/**
	 * An unknown key is ignored, so an update never creates a record.
	 */
	public final void updateEntry(String key, String compactLine) {
		WhoisInfo whoisInfo = null;

		String lowerCaseKey = key.toLowerCase();

		if ((whoisInfo = (WhoisInfo) this.entries.get(lowerCaseKey)) != null)
			whoisInfo.update(compactLine);
	}

	/**
	 * Returns the removed record, or null when the nick was not stored.
	 */
	public final WhoisInfo removeEntry(String key) {
		return (WhoisInfo) this.entries.remove(key.toLowerCase());
	}

    // Maps ISO-8859-2 and Windows-1250 codes of Polish letters, read as single bytes, to Unicode.
    public static String convertPolishLetters(String sourceText) {
        // Zero means no mapping, so the source character is copied unchanged.
        char targetText = 0;
        StringBuffer buffer = new StringBuffer();
        char[] chars = sourceText.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            char character = chars[i];
            // Several cases share one result, so either page's code for a letter gives the same
            // character; any other character, ASCII included, passes through.
            switch (character) {
                case '\u00a1':
                case '\u00a5':
                    targetText = 260;
                    break;
                case '\u00b1':
                case '\u00b9':
                    targetText = 261;
                    break;
                case '\u00a3':
                    targetText = 321;
                    break;
                case '\u00b3':
                    targetText = 322;
                    break;
                case '\u00ca':
                    targetText = 280;
                    break;
                case '\u00ea':
                    targetText = 281;
                    break;
                case '\u00c6':
                    targetText = 262;
                    break;
                case '\u00e6':
                    targetText = 263;
                    break;
                case '\u00d1':
                    targetText = 323;
                    break;
                case '\u00f1':
                    targetText = 324;
                    break;
                case '\u008c':
                case '\u00a6':
                    targetText = 346;
                    break;
                case '\u009c':
                case '\u00b6':
                    targetText = 347;
                    break;
                case '\u00d3':
                    targetText = 211;
                    break;
                case '\u00f3':
                    targetText = 243;
                    break;
                case '\u008f':
                case '\u00ac':
                    targetText = 377;
                    break;
                case '\u009f':
                case '\u00bc':
                    targetText = 378;
                    break;
                case '\u00af':
                    targetText = 379;
                    break;
                case '\u00bf':
                    targetText = 380;
                    break;
                default:
                    targetText = 0;
            }

            if (targetText == 0)
                buffer.append(character);
            else
                buffer.append(targetText);
        }

        return buffer.toString();
    }

	// Replaces two-byte UTF-8 sequences of Polish letters with their base letters.
	public static String stripPolishDiacritics(String inText) {
		// Set on the first non-ASCII byte; without one, the input string itself is returned.
		boolean needsReplacement = false;

		try {
			int a = 0;
			int charIndex = 0;
			int oct = 0;
			// Walks the UTF-8 bytes while charIndex follows the matching char of inText, so an
			// ASCII byte is copied from the string as it is.
			byte[] utf8buf = inText.getBytes("UTF8");
			StringBuffer outBuf = new StringBuffer();

			while (a < utf8buf.length) {
				// Any negative byte starts a multi-byte sequence. Only the two-byte sequences
				// listed below add anything to the output.
				if (utf8buf[a] < 0) {
					needsReplacement = true;
					// Joins the signed lead byte shifted left by 8 with the signed next byte, so
					// every listed code is negative. A sequence that is not listed adds nothing,
					// and its letter is dropped.
					oct = utf8buf[a] << 8;
					oct += utf8buf[++a];
					// A three-byte sequence is one char too, so its last byte is skipped.
					if ((utf8buf[a - 1] & 0xf0) == 0xe0)
						a++;

					if (oct == -15463)
						outBuf.append("e");
					else {
						if (oct == -15693)
							outBuf.append("o");
						else if (oct == -15483)
							outBuf.append("a");
						else if (oct == -15205)
							outBuf.append("s");
						else if (oct == -15230)
							outBuf.append("l");
						else if (oct == -15172)
							outBuf.append("z");
						else if (oct == -15174)
							outBuf.append("z");
						else if (oct == -15481)
							outBuf.append("c");
						else if (oct == -15228)
							outBuf.append("n");
						else if (oct == -15464)
							outBuf.append("E");
						else if (oct == -15725)
							outBuf.append("O");
						else if (oct == -15484)
							outBuf.append("A");
						else if (oct == -15206)
							outBuf.append("S");
						else if (oct == -15231)
							outBuf.append("L");
						else if (oct == -15173)
							outBuf.append("Z");
						else if (oct == -15175)
							outBuf.append("Z");
						else if (oct == -15482)
							outBuf.append("C");
						else if (oct == -15229)
							outBuf.append("N");
					}
				} else {
					outBuf.append(inText.charAt(charIndex));
				}

				a++;
				charIndex++;
			}

			// With no non-ASCII text, or when the encoding is unavailable, inText comes back
			// unchanged.
			if (needsReplacement)
				inText = outBuf.toString();
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
		}

		return inText;
	}

	/**
	 * Decodes form-URL text: '+' becomes a space and %XY becomes the char with hex value XY, so
	 * "a%41+b" gives "aA b". Each escape yields one char, so %C4%85 gives two chars, not one
	 * letter.
	 */
	public static String urlDecode(String inText) {
		char[] charBuffer = inText.toCharArray();
		StringBuffer outBuf = new StringBuffer(charBuffer.length);

		for (int a = 0; a < charBuffer.length; a++) {
			if (charBuffer[a] == '+')
				outBuf.append(' ');
			else {
				if (charBuffer[a] == '%') {
					// A '%' with fewer than two chars after it ends decoding and drops the rest,
					// so "x%4" gives "x".
					if (a + 2 >= charBuffer.length) {
						return outBuf.toString();
					}

					char ch = Character.toUpperCase(charBuffer[a + 1]);
					char ch2 = Character.toUpperCase(charBuffer[a + 2]);

					// After upper-casing, letters count from 10 and digits from 0, so 'a' and 'A'
					// both give 10.
					if (ch >= 'A')
						ch = (char) (ch + 10 - 65);
					else
						ch = (char) (ch - '0');

					if (ch2 >= 'A')
						ch2 = (char) (ch2 + 10 - 65);
					else
						ch2 = (char) (ch2 - '0');

					outBuf.append((char) ((ch << 4) + ch2));
					a += 2;
				} else {
					outBuf.append(charBuffer[a]);
				}
			}
		}

		return outBuf.toString();
	}

	// The tokens are stored in reverse order.
	public static String[] splitTokens(String inputString,
			String delimeter) {
		// Runs of delimiter characters count as one, and an empty or all-delimiter input gives an
		// empty array.
		StringTokenizer tokens = new StringTokenizer(inputString, delimeter);
		String[] outTokens = new String[tokens.countTokens()];

		// Fills from the end, so "AB CD" split on " " gives {"CD", "AB"}.
		for (int a = outTokens.length - 1; a >= 0; a--)
			outTokens[a] = tokens.nextToken();

		return outTokens;
	}
    
    // Maps ISO-8859-2 codes of Polish letters, read as single bytes, to Unicode.
    public static String convertPolishChars(String sourceText) {
        // Rewrites a copy of the chars in place. Only the ISO-8859-2 codes have cases, so the
        // other page's codes are left as they are, along with every other char.
        char[] characters = sourceText.toCharArray();

        for (int i = 0; i < characters.length; i++) {
            char character = characters[i];
            switch (character) {
                case '\u00a1':
                    characters[i] = 260;
                    break;
                case '\u00b1':
                    characters[i] = 261;
                    break;
                case '\u00a3':
                    characters[i] = 321;
                    break;
                case '\u00b3':
                    characters[i] = 322;
                    break;
                case '\u00ca':
                    characters[i] = 280;
                    break;
                case '\u00ea':
                    characters[i] = 281;
                    break;
                case '\u00c6':
                    characters[i] = 262;
                    break;
                case '\u00e6':
                    characters[i] = 263;
                    break;
                case '\u00d1':
                    characters[i] = 323;
                    break;
                case '\u00f1':
                    characters[i] = 324;
                    break;
                case '\u00a6':
                    characters[i] = 346;
                    break;
                case '\u00b6':
                    characters[i] = 347;
                    break;
                case '\u00ac':
                    characters[i] = 377;
                    break;
                case '\u00bc':
                    characters[i] = 378;
                    break;
                case '\u00af':
                    characters[i] = 379;
                    break;
                case '\u00bf':
                    characters[i] = 380;
            }
        }
        return String.valueOf(characters);
    }  
}
