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
    // Splitting happens once here; the enumeration only walks the prepared Vector.
    String separator = new Character(spliton).toString();
    StringTokenizer tmp_a = new StringTokenizer( onstr, separator );
    StringBuffer    tmp_b = new StringBuffer();

    Vector tmp_c = new Vector( tmp_a.countTokens() );

    // StringTokenizer skips empty tokens, so charAt below never fails and repeated separators
    // collapse: with ',', "a\,b,,c" gives "a,b" and "c".
    while (tmp_a.hasMoreTokens()) {
      tmp_b.append( tmp_a.nextToken() );

      if (tmp_b.charAt( tmp_b.length()-1 ) == '\\') {
        // On the last token the backslash has nothing to join, so it is kept and added after the
        // loop.
        if (tmp_a.hasMoreTokens()) {
          tmp_b.setLength( tmp_b.length()-1 );
          tmp_b.append( separator );
        }
	continue;
      }

      tmp_c.addElement( tmp_b.toString() );
      tmp_b.setLength( 0 );
    }

    if (tmp_b.length() > 0)
      tmp_c.addElement( tmp_b.toString() );

    tokens = tmp_c.elements();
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
