/*
 * Static helpers and shared settings for the chat's inline markup, whose tags may use angle
 * brackets or braces. splitTags breaks a message into tag and text tokens. applyTextStyle drops
 * the tokens that a WindowInfo's fixed settings forbid and can prepend the tags that enforce those
 * settings. stripTags removes markup entirely. The public static fields hold color names, font
 * sizes and the palette that setColorScheme replaces, so all callers share one mutable state.
 */
package pl.wp.czat.applet;

import java.awt.Color;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Utility class - text tag functions
 */
public final class TextTags
  {
     /**
      * Nazwy kolorow uzywane w tagach <color="..."> i <c="...">
      */
     public static final int colorCount = 25;

     /**
      * Index 0 is the empty name, which applyTextStyle reaches for any unknown color. colorCount,
      * 25, is the last valid index.
      */
     public static final String[] colorNames =
         {
             "", "kolor1", "kolor2", "kolor3", "kolor4",
             "kolor5", "kolor6", "kolor7", "kolor8",
             "kolor9", "kolor10", "kolor11", "kolor12",
             "kolor13", "kolor14", "kolor15", "kolor16",
             "kolor17", "kolor18", "kolor19", "kolor20",
             "kolor21", "kolor22", "kolor23", "kolor24",
             "kolor25"
         };
     public static int fontSize = 12;
     public static String defaultFont = "Times New Roman";
     public static int minFontSize = 9;
     public static int maxFontSize = 15;
     /**
      * foregroundColor is the fill of the input field, under text drawn in forcedTextColor on a
      * dark background (RichTextField), so it takes forcedBgColor; backgroundColor is the chat
      * canvas's fill on a light background (ChatCanvas).
      */
     public static Color foregroundColor = ChatConfig.forcedBgColor;
     public static Color backgroundColor = ChatConfig.forcedTextColor;
     /**
      * fontTagHeader is computed once at class initialization; getFontHeader builds the same
      * string anew on each call.
      */
     public static final String fontTagHeader =
         "<b><font=\"" + ChatConfig.serifFontName + "\">\r";

     public static final String getFontHeader ()
       {
         return "<b><font=\"" + ChatConfig.serifFontName + "\">\r";
       }

     /**
      * Pairs with getFontHeader: it switches to defaultFont as read at call time and closes the
      * bold that the header opened.
      */
     public static final String getFontFooter ()
       {
         return "\r<font=\"" + TextTags.defaultFont + "\"></b> ";
       }

     public static final String getBulletHeader ()
       {
         return "<b><font=\"" + ChatConfig.serifFontName + "\">\r"
             + "* ";
       }

     /**
      * Like getFontFooter, but adds the " *" mark that matches getBulletHeader's "* ".
      */
     public static final String getBulletFooter ()
       {
         return " *\r<font=\"" + TextTags.defaultFont + "\"></b> ";
       }

     /**
      * Works on splitTags' tokens, so repeated spaces are already merged. Filtering looks only at
      * a token's prefix, and plain text tokens pass every check.
      */
     public static final String applyTextStyle (
         final WindowInfo prop, final String phrase, final boolean addTags)
       {
         final StringBuffer result = new StringBuffer ();
         String token;
         int i;
         final Vector<String> tagList = splitTags (phrase);
         final int tagListSize = tagList.size ();
         for (i = 0; i < tagListSize; i++)
           {
             token = tagList.elementAt (i);
             // With underlineFixed, only one underline direction survives: closing tags are dropped
             // when underlineText is set, and opening tags otherwise. Bold and italic below follow
             // the same rule.
             if (prop.underlineFixed
                 && ((prop.underlineText
                     && (token.startsWith ("</u>") || token
                         .startsWith ("{/u}")))
                     || (!prop.underlineText
                         && (token.startsWith ("<u>") || token
                             .startsWith ("{u}")))))
               continue;
             if (prop.boldFixed
                 && ((prop.boldText
                     && (token.startsWith ("</b>") || token
                         .startsWith ("{/b}")))
                     || (!prop.boldText
                         && (token.startsWith ("<b>") || token
                             .startsWith ("{b}")))))
               continue;
             if (prop.italicFixed
                 && ((prop.italicText
                     && (token.startsWith ("</i>") || token
                         .startsWith ("{/i}")))
                     || (!prop.italicText
                         && (token.startsWith ("<i>") || token
                             .startsWith ("{i}")))))
               continue;
             // Example with colorIndex 3: <color="kolor3"> is kept, while <c="kolor5"> and
             // <c="red"> are dropped. The substring from 8 or 4 to length - 2 strips the prefix
             // and the closing quote and bracket.
             if (prop.colorFixed
                 && (token.startsWith ("<color=\"")
                     || token.startsWith ("{color=\"") || token
                     .startsWith ("<c=\"")
                     || token.startsWith ("{c=\"")))
               {
                 try
                   {
                     // A token too short to hold a name, such as an unterminated <c=" at the end
                     // of the text, makes substring throw and is dropped.
                     final String colorName = token
                         .substring (token.startsWith ("<color=\"")
                             || token.startsWith ("{color=\"") ? 8 : 4,
                             token.length () - 2);
                     // Unknown names end at index 0. The tag is kept only when its index equals
                     // prop.colorIndex.
                     int n = colorCount;
                     while (n > 0 && !colorName.equals (colorNames[n]))
                       n--;
                     if (n != prop.colorIndex)
                       continue;
                   }
                 catch (final IndexOutOfBoundsException ioob)
                   {
                     continue;
                   }
               }
             // A size tag is kept only when its number parses and lies in minSize..maxSize
             // inclusive. With 9..15, <size="20"> is dropped, as is a non-numeric value.
             if (prop.sizeClamped
                 && (token.startsWith ("<size=\"") || token
                     .startsWith ("{size=\"")))
               {
                 try
                   {
                     final int size = Integer.parseInt (token
                         .substring (7, token.length () - 2));
                     if (size < prop.minSize || prop.maxSize < size)
                       continue;
                   }
                 catch (final NumberFormatException nfe)
                   {
                     continue;
                   }
                 catch (final IndexOutOfBoundsException ioob)
                   {
                     continue;
                   }
               }
             if (prop.filterFonts
                 && (token.startsWith ("<font=\"") || token
                     .startsWith ("{font=\"")))
               {
                 final String fontName;
                 try
                   {
                     fontName = token.substring (7, token.length () - 2);
                   }
                 catch (final IndexOutOfBoundsException ioob)
                   {
                     continue;
                   }
                 boolean found = false;
                 // The tag is kept only when the font name equals an entry of prop.fontNames, so an
                 // empty array drops every font tag.
                 int n = prop.fontNames.length - 1;
                 for (; 0 <= n && !(found = fontName.equals (prop.fontNames[n])); n--)
                   ;
                 if (!found)
                   continue;
               }
             // Reached by plain text and by any tag that no enabled filter rejected.
             result.append (token);
           }
         // Each insert goes to position 0, so the final order is reversed: font, size, color, i,
         // b, u, then the filtered text. The color lookup needs prop.colorIndex in 0..25.
         if (addTags)
           {
             // Example: with bold and underline both fixed on, "hi" becomes "<b><u>hi", because
             // underline is inserted first and bold then goes in front of it.
             if (prop.underlineFixed && prop.underlineText)
               result.insert (0, "<u>");
             if (prop.boldFixed && prop.boldText)
               result.insert (0, "<b>");
             if (prop.italicFixed && prop.italicText)
               result.insert (0, "<i>");
             if (prop.colorFixed)
               {
                 result.insert (0, "<color=\"" + colorNames[prop.colorIndex]
                     + "\">");
               }
             if (prop.sizeClamped)
               {
                 result.insert (0, "<size=\"" + prop.defaultSize + "\">");
               }
             if (prop.filterFonts)
               result.insert (0, "<font=\"" + defaultFont + "\">");
           }
         return result.toString ();
       }

     /**
      * Matches by prefix only, in both bracket styles; the rest of the tag, including a value or
      * the closer, is not checked.
      */
     public static final boolean isFormattingTag (final String tag)
       {
         return (tag.startsWith ("<u>") || tag.startsWith ("{u}")
             || // <u>
             tag.startsWith ("<b>") || tag.startsWith ("{b}")
             || // <b>
             tag.startsWith ("<i>") || tag.startsWith ("{i}")
             || // <i>
             tag.startsWith ("</u>") || tag.startsWith ("{/u}")
             || // </u>
             tag.startsWith ("</b>") || tag.startsWith ("{/b}")
             || // </b>
             tag.startsWith ("</i>") || tag.startsWith ("{/i}")
             || // </i>
             tag.startsWith ("<color=\"") || tag.startsWith ("{color=\"")
             || // <color=".">
             tag.startsWith ("<c=\"") || tag.startsWith ("{c=\"")
             || // <c=".">
             tag.startsWith ("<font=\"") || tag.startsWith ("{font=\"")
             || // <font=".">
             tag.startsWith ("<size=\"") || tag.startsWith ("{size=\""));
       }

     /**
      * Shares ChatConfig.colorPalette's array, without copying it, until setColorScheme swaps in
      * another.
      */
     static Color[] colors = ChatConfig.colorPalette;
     /**
      * standardColorNames and standardColors are parallel arrays indexed 0..14: index 0 is the
      * empty name paired with null, and standardColorCount is the last index.
      */
     public static final String[] standardColorNames =
         { "", "black", "blue", "red", "cyan", "yellow", "darkGray",
             "gray", "green", "lightGray", "magenta", "orange", "pink",
             "white", "gold" };
     public static final int standardColorCount = 14;
     static Color[] standardColors =
         new Color[]
             {
                 null, new Color (20, 20, 20), Color.blue, Color.red,
                 Color.cyan, Color.yellow, Color.darkGray, Color.gray,
                 Color.green, Color.lightGray, Color.magenta,
                 Color.orange, Color.pink, new Color (230, 230, 230),
                 new Color (170, 136, 34)
             };

     /**
      * Changes the palette and both default colors for every user of this class at once; the
      * passed array is kept by reference.
      */
     public final static void setColorScheme (final Color[] colorList,
         final Color foregroundColor, final Color backgroundColor)
       {
         TextTags.colors = colorList;
         TextTags.foregroundColor = foregroundColor;
         TextTags.backgroundColor = backgroundColor;
       }

     /**
      * Dzieli tekst na tagi i fragmenty tekstu, scalajac powtarzajace sie
      * spacje.
      */
     public final static Vector<String> splitTags (final String phrase)
       {
         // Example: "a  <b>x}" gives "a ", "<b>" and "x}". Any '>' or '}' closes whatever the
         // buffer holds, and an opener first flushes pending text.
         final Vector<String> result = new Vector<String> ();
         final char[] chars = phrase.toCharArray ();
         final StringBuffer tag = new StringBuffer ();
         char c, prev = '?';
         for (int p = 0; p < chars.length; p++)
           {
             c = chars[p];
             if ('<' == c || '{' == c)
               {
                 if (tag.length () > 0)
                   {
                     result.addElement (tag.toString ());
                     tag.setLength (0);
                   }
                 tag.append (c);
               }
             else
               if ('>' == c || '}' == c)
                 {
                   tag.append (c);
                   result.addElement (tag.toString ());
                   tag.setLength (0);
                 }
               else
                 if (!(Character.isSpaceChar (c) && Character
                     .isSpaceChar (prev)))
                   {
                     tag.append (c);
                     prev = c;
                   }
           }
         // Trailing text, or an unclosed opener such as "<b", becomes the last token.
         if (tag.length () > 0)
           result.addElement (tag.toString ());
         return result;
       }

     /**
      * The first and third passes remove whole tags. The second and fourth delete text between a
      * stray closer and the next opener, so "a>b<c" becomes "ac". '.' does not cross line
      * terminators, so a tag containing a line break stays in place.
      */
     public final static String stripTags (final String source)
       {
         String result = Pattern.compile ("<.*?>")
             .matcher (source).replaceAll ("");
         result = Pattern.compile (">.*?<").matcher (result)
             .replaceAll ("");
         result = Pattern.compile ("\\{.*?\\}").matcher (result)
             .replaceAll ("");
         result = Pattern.compile ("\\}.*?\\{").matcher (result)
             .replaceAll ("");
         return result;
       }
  }
