/*
 * Scans a string for tags opened by '<' or '{' and closed by '>' or '}', one tag per nextTag call.
 * The opening and closing characters need not match. Each successful call stores the upper-cased
 * name, an optional quoted attribute value, and the start and end offsets for the getters. It also
 * leaves position on the closing character, where the next search starts. Candidates that do not
 * form a tag are skipped, and scanning resumes just after the point where they failed.
 */
package pl.wp.czat.applet;

public final class TagTokenizer
  {
     private String input;
     private int inputLength;
     private String tagName;
     private String attributeValue;
     private int position;
     private int tagStart;
     private int tagEnd;

     public TagTokenizer (final String input)
       {
         this.input = input;
         this.inputLength = this.input.length ();
         this.position = 0;
         this.clearToken ();
       }

     private void clearToken ()
       {
         this.tagName = null;
         this.attributeValue = null;
       }

     public final String getTagName ()
       {
         return this.tagName;
       }

     /**
      * Throws NumberFormatException when the value is absent or is not a decimal integer.
      */
     public final int getAttributeInt ()
       {
         return Integer.parseInt (this.attributeValue);
       }

     public final String getAttributeValue ()
       {
         return this.attributeValue;
       }

     public final int getTagStart ()
       {
         return this.tagStart;
       }

     public final int getTagEnd ()
       {
         return this.tagEnd;
       }

     /**
      * Returns false once no further tag exists; the name and value are then null.
      */
     public final boolean nextTag ()
       {
         char c;
         int index;
         while (this.position < this.inputLength)
           {
             this.clearToken ();
             // najblizszy '<' lub '{'
             index = this.input.indexOf ('<', this.position);
             final int brace = this.input.indexOf ('{', this.position);
             if (-1 == index && -1 == brace)
               {
                 this.position = this.input.length ();
                 return false;
               }
             // The earlier of the two opening characters wins: in "a{b}<i>" the brace at 1 is
             // chosen over '<' at 4.
             this.tagStart = (-1 == index) ? brace
                 : (-1 == brace) ? index : (index < brace) ?
                     index
                     : brace;
             this.position = this.tagStart;
             final StringBuffer tag = new StringBuffer ();
             try
               {
                 // The name is the run of letters and '/' after the opener, so "</b>" gives "/B".
                 // Running off the end leaves position at inputLength, and the method returns
                 // false.
                 while (Character
                     .isLetter (c = this.input.charAt (++this.position))
                     || '/' == c)
                   tag.append (c);
               }
             catch (final IndexOutOfBoundsException ioob)
               {
                 break;
               }
             this.tagName = tag.toString ().toUpperCase ();
             tag.setLength (0);
             index = this.position;

             // An attribute must be '=', a double-quoted value, and then the closer directly, as
             // in <color="red">. Without the opening quote, scanning continues just after the '='.
             if ('=' == c)
               {
                 try
                   {
                     if ('"' != this.input.charAt (++this.position))
                       continue;

                     while ('"' != (c = this.input.charAt (++this.position))
                         && '>' != c && '}' != c)
                       tag.append (c);
                     // A value ended by '>' or '}' before its closing quote discards the candidate
                     // and resumes one past the '='.
                     if ('"' != c)
                       {
                         this.position = index + 1;
                         continue;
                       }
                     this.attributeValue = tag.toString ();

                     c = this.input.charAt (++this.position);

                   }
                 catch (final IndexOutOfBoundsException ioob)
                   {
                     this.position = index + 1;
                     continue;
                   }
               }
             if ('>' == c || '}' == c)
               break;
             this.position = index;

           } // while ( this.position < this.inputLength )
         if (this.position >= this.inputLength)
           return false;
         // tagEnd is exclusive, so input.substring(getTagStart(), getTagEnd()) is the whole tag.
         this.tagEnd = this.position + 1;
         return true;
       }
  }
