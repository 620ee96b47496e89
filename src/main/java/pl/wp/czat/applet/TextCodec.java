/*
 * Converts user names to and from a reversible ASCII form and sorts names by prefix and pattern
 * lists. encodeText lowercases each character and swaps Polish letters and some punctuation for
 * ASCII letters or digits through static tables. It then appends '|' and two blocks of hex digits,
 * one bit per character, recording which positions were uppercased and which were swapped.
 * decodeText checks and reverses this, returning "" on any malformed input. Pattern checks only
 * ever match names starting with 'w' or 'W'. Private names are the encoded form behind a fixed
 * 9-character prefix.
 */
package pl.wp.czat.applet;

/* 
 *	[pl.wp.czat.applet.TextCodec]
 *  klasa do kodowania i dekodowania nazw uzytkownikow
 */

public final class TextCodec {
  // -------------------------------------- //
  // przechowywane dane
  // { a-z, A-Z, [0-9], "z polskimi znakami", ... }
  // -------------------------------------- //
  private static final char[] toLowerTable = new char[400];
  private static final char[] toUpperTable = new char[400];
  private static final char[] encodeTable  = new char[400];
  private static final char[] decodeTable  = new char[400];
  /**
   * Tables are indexed by character code. reservedTable holds '\001' for characters that may not
   * appear in an encoded name and '\000' for lowercase ASCII letters, digits and []_-^.
   */
  private static final char[] reservedTable = new char[400];

  static {
    // -------------------------------------- //
    // inicjalizacja konwersji 
    // -------------------------------------- //

    for (int i=0; i<400; i++) {
      // Any code below 400 that is not listed maps to '_' in every table, so encodeText turns it
      // into '_' and sets its uppercase bit, and decodeText later rejects that bit.
      toLowerTable[i] = '_'; toUpperTable[i] = '_';
      encodeTable[i]  = '_'; decodeTable[i]  = '_';
      reservedTable[i] = '\001'; // true!
    }

    // Listed characters first map to themselves; the case and swap pairs below overwrite some
    // entries. A character at code 400 or above makes any lookup throw, which the public methods
    // turn into an empty result.
    char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u0179[]_-^/:;?.,=)!@#$%+&*(".toCharArray();
    for (int i=0; i<chars.length; i++) {
      toLowerTable[ chars[i] ] = chars[i];
      toUpperTable[ chars[i] ] = chars[i];
      encodeTable[  chars[i] ] = chars[i];
      decodeTable[  chars[i] ] = chars[i];
    }

    chars = "abcdefghijklmnopqrstuvwxyz0123456789[]_-^".toCharArray();
    for (int i=0; i<chars.length; i++)
      reservedTable[ chars[i] ] = '\000'; // false
      
    // toLowerTable (A-Z)
    for (int i='A'; i<='Z'; i++)
      toLowerTable[i] = Character.toLowerCase( (char)i );

    toLowerTable['\u0104'] = '\u0105';
    toLowerTable['\u0106'] = '\u0107';
    toLowerTable['\u0118'] = '\u0119';
    toLowerTable['\u0141'] = '\u0142';
    toLowerTable['\u0143'] = '\u0144';
    toLowerTable['\u00d3'] = '\u00f3';
    toLowerTable['\u015a'] = '\u015b';
    toLowerTable['\u017b'] = '\u017c';
    toLowerTable['\u0179'] = '\u017a';

    // toUpperTable (a-z)
    for (int i='a'; i<='z'; i++)
      toUpperTable[i] = Character.toUpperCase( (char)i );

    toUpperTable['\u0105'] = '\u0104';
    toUpperTable['\u0107'] = '\u0106';
    toUpperTable['\u0119'] = '\u0118';
    toUpperTable['\u0142'] = '\u0141';
    toUpperTable['\u0144'] = '\u0143';
    toUpperTable['\u00f3'] = '\u00d3';
    toUpperTable['\u015b'] = '\u015a';
    toUpperTable['\u017c'] = '\u017b';
    toUpperTable['\u017a'] = '\u0179';

    // encodeTable
    encodeTable['\u0105'] = 'a'; encodeTable['/']        = 'b'; 
    // Each swap maps a Polish lowercase letter or punctuation mark onto a lowercase ASCII letter
    // or digit, and decodeTable below holds the exact inverse, so encoded characters pass the
    // reservedTable check.
    encodeTable['\u0107'] = 'c'; encodeTable[':']        = 'd'; 
    encodeTable['\u0119'] = 'e'; encodeTable[';']        = 'f'; 
    encodeTable['\u0142'] = 'l'; encodeTable['?']        = 'g'; 
    encodeTable['.']      = 'k'; encodeTable['\u0144']   = 'n';
    encodeTable['\u00f3'] = 'o'; encodeTable[',']        = 'p';
    encodeTable['=']      = 'r'; encodeTable['\u015b']   = 's';
    encodeTable['\u017c'] = 'z'; encodeTable['\u017a']   = 'x'; 

    encodeTable[')'] = '0'; encodeTable['!'] = '1';
    encodeTable['@'] = '2'; encodeTable['#'] = '3';
    encodeTable['$'] = '4'; encodeTable['%'] = '5';
    encodeTable['+'] = '6'; encodeTable['&'] = '7';
    encodeTable['*'] = '8'; encodeTable['('] = '9';

    // decodeTable 
    decodeTable['a']    = '\u0105'; decodeTable['b']    = '/';
    decodeTable['c']    = '\u0107'; decodeTable['d']    = ':';
    decodeTable['e']    = '\u0119'; decodeTable['f']    = ';';
    decodeTable['l']    = '\u0142'; decodeTable['g']    = '?';
    decodeTable['k']    = '.';      decodeTable['n']    = '\u0144';
    decodeTable['o']    = '\u00f3'; decodeTable['p']    = ',';
    decodeTable['r']    = '=';      decodeTable['s']    = '\u015b';
    decodeTable['z']    = '\u017c'; decodeTable['x']    = '\u017a';

    decodeTable['0']    = ')';      decodeTable['1']    = '!';
    decodeTable['2']    = '@';      decodeTable['3']    = '#';
    decodeTable['4']    = '$';      decodeTable['5']    = '%';
    decodeTable['6']    = '+';      decodeTable['7']    = '&';
    decodeTable['8']    = '*';      decodeTable['9']    = '(';
  }

  // -------------------------------------- //
  // dekodowanie
  // -------------------------------------- //
  public final static String decodeText(String encodedText) {
    try { 
      char[] output;

      int  outputLen  = 0, // ilosc cyfr hex w kazdej z dwoch map
	   endMarkerIdx
	           = encodedText.indexOf('|'),
           toOutSkip = 0, 
	   toLowerByt, 
	   inputBuff;

      // Reading the first character throws on an empty or null string, which is caught as "".
      char opc = encodedText.charAt(0);

      // Names starting with 'w' or 'W' are not decoded; one of two fixed strings is returned,
      // depending on botPatternsB.
      if (isWPrefixed( encodedText )) {
	return (matchesAnyPattern( ChatConfig.botPatternsB, encodedText ))? "Example Portal" : "Straszak";
      } 
      else {
        switch (opc) {
          case 'a' :
            // 'a' marks a name that began with '~'. The marker slot stays in the output, is set
            // back to '~', and decoding starts at index 1.
            output      = encodedText.substring(0, endMarkerIdx).toCharArray();
            inputBuff   = output.length-1;
            toOutSkip   = 1;
	    (output)[0] = '~';
          break;

          case 'b' :
            // 'b' is dropped, and every character before '|' is payload.
            output      = encodedText.substring(1, endMarkerIdx).toCharArray();
            inputBuff   = output.length;
          break;

       // Any other first character rejects the input.
       default:
	 return "";
       } // switch
     }
  
      // Each hex digit covers 4 characters, so outputLen is payload length divided by 4, rounded
      // up. For example, 5 payload characters need 2 digits per block.
      outputLen  = inputBuff >> 2;
      toLowerByt = inputBuff & 3;

      // -------------------------------------- //
      // render dekoder
      // -------------------------------------- //

      if (toLowerByt > 0)
        outputLen++;

      int  dataLength  = endMarkerIdx,
	   toUpperMap,
	   chi, clo;

      // toLowerFlags takes the first block after '|', which encodeText fills with the uppercase
      // bits; toUpperFlags takes the second block, the swap bits. A missing '|' (index -1) or a
      // too-short string makes substring throw, which ends as "".
      char[]  toLowerFlags = encodedText.substring( dataLength+1, dataLength + 1 + outputLen ).toCharArray(),
	      toUpperFlags = encodedText.substring( dataLength + 1 + outputLen, dataLength + 1 + outputLen + outputLen ).toCharArray();

      // Rejects any text after the two blocks.
      if ((encodedText.length() != dataLength+1 + outputLen + outputLen))
        throw new IllegalArgumentException();

      for (int i=0; i<toLowerFlags.length; i++) {
	
	if (toLowerFlags[i] >= 'a' && toLowerFlags[i] <= 'f')
          chi = toLowerFlags[i] - 'a' + 10;
        else if (toLowerFlags[i] >= '0' && toLowerFlags[i] <= '9')
          chi = toLowerFlags[i] - '0';
        else throw new IllegalArgumentException();

        if (toUpperFlags[i] >= 'a' && toUpperFlags[i] <= 'f')
          clo = toUpperFlags[i] - 'a' + 10;
        else if (toUpperFlags[i] >= '0' && toUpperFlags[i] <= '9')
          clo = toUpperFlags[i] - '0';
        else throw new IllegalArgumentException();

        // The mask runs 8, 4, 2, 1 over the group, with the first character taking the highest
        // bit, as in encodeText.
        toUpperMap = 0x10;
        toLowerByt = 0;

	// Each payload character must be a lowercase letter, a digit or one of []_-^ before any
	// change. Anything else, including an uppercase letter, rejects the name.
	while ((toLowerByt < 4) && (toOutSkip<output.length)) {
          toUpperMap >>= 1;

          // weryfikacja klucza w dekoderze
          if ('\000' != reservedTable[ output[toOutSkip] ])
	    throw new IllegalArgumentException();

          // The swap is undone before uppercasing, the reverse of encodeText's order. A set bit on
          // a character with no swap rejects the name. Example: "ba|08" has clo 8, so 'a' becomes
          // 'ą'.
          if ((clo & toUpperMap) == toUpperMap) {
            if (decodeTable[ output[toOutSkip] ] == output[toOutSkip]) 
	      throw new IllegalArgumentException();

            output[toOutSkip] = decodeTable[ output[toOutSkip] ];
	    clo &= (~toUpperMap);
	  } 

          // An uppercase bit must change the character. Example: "bala|80" has chi 8, so the
          // result is "Ala".
          if ((chi & toUpperMap) == toUpperMap) {
            if (toUpperTable[ output[toOutSkip] ] == output[toOutSkip]) 
	      throw new IllegalArgumentException();
              
            output[toOutSkip] = toUpperTable[ output[toOutSkip] ];
            chi &= (~toUpperMap);
	  }

          toLowerByt++;
          toOutSkip++;
        }

        // Bits left over are flags for positions past the end of the payload, so the name is
        // rejected.
        if (0 != (clo | chi))
	  throw new IllegalArgumentException();
      }

      return String.valueOf( output );
    } 
    catch (IllegalArgumentException ex) {
      return "";
    } 
    catch (Exception ex) {
      return "";
    }
  }

  // -------------------------------------- //
  // kodowanie
  // -------------------------------------- //
  public final static String encodeText(String src) {
    try {
      char[] input = src.toCharArray(),
	     tmp; // pomocnicza

      int    inputLength    = input.length,
	     outputLength,
	     outputSkip       = 1; // pierwszy znak to znacznik 'a' albo 'b'

      // A leading '~' is replaced in place by the 'a' marker and not counted; any other name gets
      // a 'b' marker in front. Either way the payload starts at index 1. Empty or null src throws
      // here and yields "".
      if (input[0] == '~') {
        input[0]    = 'a';
        inputLength--;
      } else {
        tmp = new char[ inputLength+1 ];
        System.arraycopy( input, 0, tmp, 1, inputLength );
        tmp[0] = 'b';
        input  = tmp;
      }

      // Output digits per block: payload length divided by 4, rounded up.
      outputLength = (inputLength >> 2);

      if ((inputLength & 3) > 0)
        outputLength++;

      // -------------------------------------- //
      // render enkoder
      // -------------------------------------- //
      char[] output          = new char[ outputLength + outputLength + 1 ];
      // Layout: '|', then outputLength uppercase digits, then outputLength swap digits.
      output[ 0 ] = '|';

      // po 4 znaki na cyfre hex: bity wielkich liter i bity zamienionych znakow
      for (int i=0; i<outputLength; i++) {
        int  mask        = 0x10,
             upperBits   = 0,
             encodedBits = 0;
        char ch;

        for (int j=0; (j<4 && outputSkip<input.length); j++, outputSkip++) {

          mask >>= 1;

          // Lowercasing comes first, so an uppercase Polish letter is both lowered and swapped:
          // 'Ą' becomes 'a' with both bits set.
          if ((ch=toLowerTable[ input[outputSkip] ]) != input[outputSkip]) {
            input[outputSkip] = ch;
            upperBits |= mask; // zapal bit
          }
	  
          if ((ch=encodeTable[ input[outputSkip] ]) != input[outputSkip]) {
            input[outputSkip] = ch;
            encodedBits |= mask;
          }
        }

        // Digits above 9 are written as lowercase a-f, the only letters decodeText accepts.
        if (upperBits < 10) output[i+1] = (char)(upperBits+'0');
        else output[i+1] = (char)(upperBits+'a'-10);

	if (encodedBits < 10) output[outputLength+i+1] = (char)(encodedBits+'0');
        else output[outputLength+i+1] = (char)(encodedBits+'a'-10);
      }

      StringBuffer result = new StringBuffer(input.length + output.length);

      // Examples: "Ala" gives "bala|80", and "~ą" gives "aa|08".
      result.append( input );
      result.append( output );

      return result.toString();

    } catch (Exception ex) { 
      return "";
    }
  }
   
  // -------------------------------------- //
  // bool
  // -------------------------------------- //
  public final static boolean isTildePrefixed(String input) {
    // Empty or null input counts as prefixed here.
    try { return (Character.toLowerCase( input.charAt(0) ) == '~')?true:false; } 
    catch (Exception ex) { return true; }
  }

  public final static boolean isAPrefixed(String input) {
    // Empty or null input counts as prefixed here too.
    try { return (Character.toLowerCase( input.charAt(0) ) == 'a')?true:false; } 
    catch (Exception ex) { return true; }
  }

  public final static boolean isWPrefixed(String input) {
    // Unlike the two checks above, empty or null input counts as not prefixed.
    try { return (Character.toLowerCase( input.charAt(0) ) == 'w')?true:false; } 
    catch (Exception ex) { return false; }
  }
  
  // -------------------------------------- //
  // patterns
  // -------------------------------------- //
  public final static boolean isInTrustedList(String input) {
    return matchesAnyPattern( ChatConfig.botPatternsA, input );
  }

  public final static boolean isInRestrictedList(String input) {
    return matchesAnyPattern( ChatConfig.botPatternsB, input );
  }

  private final static boolean matchesAnyPattern(String[] patterns, String name) {
    String lowerName = name.toLowerCase();

    // Only names starting with 'w' or 'W' can match, whatever the patterns hold.
    if (!isWPrefixed( name ))
      return false;

    // Patterns are scanned last to first, and the first hit returns. Each pattern must be
    // non-empty, or charAt(-1) throws. Example: "wbot*" matches "WBot7" by prefix; a pattern
    // without '*' must equal the lowercased name, so one with uppercase letters never matches.
    for (int i=patterns.length-1; i>=0; i--) {
      String pattern = patterns[i];
      int patternLength = pattern.length();

      if (pattern.charAt( patternLength-1 ) == '*') {
        if (lowerName.startsWith( pattern.substring( 0, patternLength-1 ) ))
          return true;
      }

      else if (pattern.compareTo(lowerName)==0) {
        return true;
      }
    }
    return false;
  }

  // -------------------------------------- //
  // public decode
  // -------------------------------------- //
  public final static boolean isPublicDecodable(String src) {
    String decoded = decodeText( src );
    // W-prefixed names are excluded here because decodeText returns a fixed non-empty string for
    // them.
    return (decoded == null || (decoded.length() == 0) || isWPrefixed(src))? false : true;
  }

  // -------------------------------------- //
  // private encode
  // -------------------------------------- //
  public final static String toPrivateName(String src) {
    return "prywatny_"+src;
  }
  
  public final static String encodePrivateName(String src) {
    src = encodeText( src );
    // A failed encoding gives "" rather than a bare prefix.
    return (src == null || (src.length() == 0))? "" : "prywatny_"+src;
  }
  
  // -------------------------------------- //
  // private decode
  // -------------------------------------- //
  public final static String decodePrivateName(String src) {
    // Drops the first 9 characters, the length of the prefix from toPrivateName, without checking
    // them. Inputs of 9 characters or fewer decode to "".
    src = (src.length()<=9)? "" : src.substring(9);
    return decodeText( src );
  }

  // -------------------------------------- //
  // znaki uznawane przez enkoder
  // -------------------------------------- //
  public final static boolean isAllowedChar(char src) {
    // The same character list the static initializer maps to itself.
    return (-1 != "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017c\u017a\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u017b\u0179[]_-^/:;?.,=)!@#$%+&*(".indexOf( src ))? true : false;
  }
 }
