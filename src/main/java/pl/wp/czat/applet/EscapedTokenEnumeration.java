/*
 * Splits a string on one separator character, joining a token that ends in a backslash to the next
 * one with the separator put back. All parts are built eagerly into a Vector in the constructor,
 * and the enumeration methods only walk that Vector.
 */
package pl.wp.czat.applet;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/* 
 *	[pl.wp.czat.applet.EscapedTokenEnumeration]
 *  enumeracja tokenow, w ktorej token zakonczony znakiem '\' jest laczony
 *  z nastepnym (separator poprzedzony '\' nie dzieli tekstu)
 */

public final class EscapedTokenEnumeration implements Enumeration {
  // -------------------------------------- //
  // zmiennie
  // -------------------------------------- //
  private Enumeration tokens;

  // -------------------------------------- //
  // konstruktor
  // -------------------------------------- //
  EscapedTokenEnumeration(String onstr, char spliton) {
    String separator = new Character(spliton).toString();
    // StringTokenizer skips empty tokens, so "a,,b" split on ',' yields "a" and "b" and never an
    // empty part.
    StringTokenizer tokenizer = new StringTokenizer( onstr, separator );
    StringBuffer    token = new StringBuffer();

    Vector parts = new Vector( tokenizer.countTokens() );

    while (tokenizer.hasMoreTokens()) {
      token.append( tokenizer.nextToken() );

      // Example with ',': "a\,b,c" gives tokens "a\", "b" and "c"; the backslash is dropped and
      // ',' appended, so the parts are "a,b" and "c".
      if (token.charAt( token.length()-1 ) == '\\') {
        // A backslash on the last token has nothing to join, so it is kept as written.
        if (tokenizer.hasMoreTokens()) {
          token.setLength( token.length()-1 );
          token.append( separator );
        }
	continue;
      }

      parts.addElement( token.toString() );
      token.setLength( 0 );
    }

    // Flushes the last token when it ended with a backslash and the loop ended on continue.
    if (token.length() > 0)
      parts.addElement( token.toString() );

    tokens = parts.elements();
  }

  // -------------------------------------- //
  // implementacja
  // -------------------------------------- //
  public final boolean hasMoreElements() {
    return tokens.hasMoreElements();
  }

  public final Object  nextElement() { 
    return tokens.nextElement(); 
  }
}
