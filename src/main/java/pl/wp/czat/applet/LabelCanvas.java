/*
 * Draws lines of text on an AWT canvas, optionally wrapping them at a pixel width and centering
 * each row. Each constructor fills the font and the line array, then hands layout values to the
 * private setText. That method clamps the values and stores them in fields that both paint and
 * getDim read. paint and getDim run the same row-splitting scan, so the size reported to the
 * layout manager matches the rows that are drawn. The public setText and clearText replace only
 * the lines and trigger no repaint or relayout themselves.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Etykieta z tekstem, opcjonalnie zawijanym.
 */
public final class LabelCanvas extends Canvas
  {
     /**
      * Ustawia czcionke dla etykiety
      */
     private Font font;
     /**
      * Etykieta reprezentowana jako tablica tekstów
      */
     private String[] lines;
     /**
      * Szerokość zawijania tekstu.
      */
     private int wrapWidth = 0;
     /**
      * Szerokość minimalna.
      */
     private int minWidth = 0;
     /**
      * Ustawia kolor dla tekstu
      */
     private Color foreground;
     /**
      * Ustawia kolor tła
      */
     private Color background;
     /**
      * Margines wokół tekstu
      */
     private int padding = 0;
     /**
      * Padding z lewej strony
      */
     private int paddingLeft = 0;
     /**
      * Wyrównanie tekstu: 1 - środek, 2 - środek z wcięciem
      */
     private int textAlignment = 0;
     /**
      * Wcięcie tekstu
      */
     private int textIndent = 0;

     /**
      * Tworzy etykiete z wieloma wierszami; zawija tekst na szerokosci
      * 360 i srodkuje go, pozostale parametry sa pomijane.
      */
     public LabelCanvas (final String[] text, final int labelFontSize,
         final int fontSize, final int wrapWidth, final int minWidth,
         final Color fg, final Color bg, final int padding,
         final int paddingLeft, final int textAlignment,
         final int textIndent)
       {
         // labelFontSize, fontSize and the layout parameters are not used.
         this.font = new Font (ChatConfig.fontName, Font.PLAIN, 12);
         // The array reference is kept, not copied. Later changes to the caller's array therefore
         // show up at the next paint.
         this.lines = text;
         setText (360, 0, fg, bg, 0, 0, 1, 0);
       }

     /**
      * Tworzy nową etykietę.
      * 
      * @param label
      *           Nazwa etykiety
      * @param style
      *           Styl czcionki
      * @param size
      *           Wielkość czcionki
      * @param wrapWidth
      *           Szerokość zawijania tekstu [px]
      * @param minWidth
      *           Minimalna szerokość etykiety [px]
      * @param fg
      *           Kolor czcionki
      * @param bg
      *           Kolor tła
      * @param padding
      *           Nieuzywany
      * @param paddingLeft
      *           Odleglość tekstu od lewej krawędzi etykiety [px]
      * @param textAlignment
      *           Wyrównanie tekstu
      * @param textIndent
      *           Poziom wcięcia tekstu
      */
     public LabelCanvas (final String label, final int style,
         final int size, final int wrapWidth, final int minWidth,
         final Color fg, final Color bg, final int padding,
         final int paddingLeft, final int textAlignment,
         final int textIndent)
       {
         // The font family always comes from ChatConfig.fontName; only the style and size are
         // taken from the arguments.
         this.font = new Font (ChatConfig.fontName, style, size);
         this.lines = new String[1];
         this.lines[0] = label;
         // The padding argument is replaced by 0 here, so only paddingLeft and the alignment
         // values reach the layout.
         setText (wrapWidth, minWidth, fg, bg, 0, paddingLeft,
             textAlignment, textIndent);
       }

     public final void clearText ()
       {
         // Leaves no line, so paint draws nothing; the font stays for a later setText(String).
         this.lines = new String[0];
       } // public void clearText ()
     /**
      * Replaces every line with a single one and keeps the font, colors and layout. The caller
      * must repaint or relayout, because nothing here does it.
      */
     public final void setText (final String tekst)
       {
         this.lines = null;
         this.lines = new String[1];
         this.lines[0] = tekst;
       } // public void setText ( String )
     /** Ustawia właściwości etykiety. */
     private final void setText (final int wrapWidth, final int minWidth,
         final Color fg, final Color bg, final int padding,
         final int leftrightPadding, final int alignment,
         final int indent)
       {
         this.wrapWidth = wrapWidth;
         this.minWidth = minWidth;
         // Wrap widths from 1 to 11 are raised to 12. Zero or negative values are kept and turn
         // wrapping off in paint and getDim.
         if (this.wrapWidth < 12 && this.wrapWidth > 0)
           this.wrapWidth = 12;
         this.foreground = fg;
         this.background = bg;
         // Only positive values overwrite padding, paddingLeft and textIndent. Zero or negative
         // arguments keep the earlier value, which is 0 on a new object.
         if (padding > 0)
           this.padding = padding;
         if (leftrightPadding > 0)
           this.paddingLeft = leftrightPadding;
         // Any other alignment leaves textAlignment unchanged (0 on a new object), and such text
         // is drawn left-aligned and shifted by paddingLeft. textIndent is stored only together
         // with alignment 2.
         if (1 == alignment || 2 == alignment)
           {
             this.textAlignment = alignment;
             if (2 == this.textAlignment) // wciecie
               {
                 if (indent > 0)
                   this.textIndent = indent;
               }
           }
       } // private void setText ( int, int, Color, Color, int, int,
           // int, int )

     public LabelCanvas (final String text, final Font font,
         final int maxHeight, final int maxWidth, final Color fg,
         final Color bg, final int padding, final int paddingLeft,
         final int textAlignment, final int textIndent)
       {
         this.font = font;
         this.lines = new String[1];
         this.lines[0] = text;
         // Only the left padding of 10 is applied. maxHeight, maxWidth and the remaining layout
         // arguments are ignored, so this label never wraps.
         setText (0, 0, fg, bg, 0, 10, 0, 0); // lewy padding 10
       }

     @Override
     public final Dimension getPreferredSize ()
       {
         // Before the canvas is displayable getGraphics returns null, and getDim measures with
         // the component's font metrics instead.
         return this.getDim (this.getGraphics ());
       }

     @Override
     public final Dimension getMaximumSize ()
       {
         final Dimension dim = this.getDim (this.getGraphics ());
         // With wrapping on, the maximum width is the bare wrap width, without the padding that
         // getDim added.
         if (this.wrapWidth > 0)
           dim.width = this.wrapWidth;
         return dim;
       }

     @Override
     public final Dimension getMinimumSize ()
       {
         final Dimension dim = this.getDim (this.getGraphics ());
         // minWidth can only widen the result: a measured 80 with minWidth 120 becomes 120, while
         // 150 stays 150.
         if (dim.width < this.minWidth)
           dim.width = this.minWidth;
         return dim;
       }

     /**
      * Podstawowa metoda rysowania.
      * 
      * @param g
      */
     @Override
     public final void paint (final Graphics g)
       {
         // Metrics are taken for the label's own font, and that same font is then set on g, so
         // drawn widths match the measured ones.
         final FontMetrics fontMetrics = g.getFontMetrics (this.font);
         final int rowHeight = fontMetrics.getHeight ();
         int chunkStartOffset, chunkStepIncrement, labelWidth, stringWidth;
         char[] chunkCharacters;
         String chunkText;
         int currentY = 0;
         final int border = this.paddingLeft;
         // Centering uses the canvas's actual width from the layout, not the width getDim
         // reported.
         final int width = this.getSize ().width;

         this.setBackground (this.background);
         g.setFont (this.font);
         g.setColor (this.foreground);

         // Wrapped mode splits each source line into rows no wider than rowWidth and moves down
         // one font height per row. An empty string yields no row here.
         if (this.wrapWidth > 0)
           {
             final int rowWidth = this.wrapWidth;
             for (int row = 0; row < this.lines.length; row++)
               {
                 final String text = this.lines[row];
                 chunkCharacters = text.toCharArray ();

                 // n is also advanced inside the body. Each pass draws one row and leaves n just
                 // before the next row's first character, so the loop's n++ lands on it.
                 for (int n = 0; n < chunkCharacters.length; n++)
                   {
                     currentY += fontMetrics.getHeight ();
                     labelWidth = 0;
                     while (n < chunkCharacters.length
                         && chunkCharacters[n] == ' ')
                       n++;
                     chunkStartOffset = n;
                     // Characters are added while the width is still within rowWidth. On overflow
                     // the chunk therefore holds one character too many, which the code below
                     // removes.
                     while (n < chunkCharacters.length
                         && labelWidth <= rowWidth)
                       {
                         labelWidth += fontMetrics
                             .charWidth (chunkCharacters[n]);
                         n++;
                       }

                     // Example with rowWidth 50, every character 10 wide and text "abc defgh": the
                     // chunk grows to "abc de" (60), so it is cut at its last space and "abc" is
                     // drawn. n is moved back to that space, the loop's n++ moves past it, and the
                     // next row is "defgh" (50, not over).
                     if (labelWidth > rowWidth)
                       {
                         chunkText = text.substring (chunkStartOffset, n);
                         stringWidth = chunkText.lastIndexOf (' ');
                         // With no space in the chunk, the row is cut just before the overflowing
                         // character, and n - 2 plus the loop's n++ resumes at that character. For
                         // example, "abcdefgh" at width 50 draws "abcde" and then "fgh".
                         if (stringWidth < 0)
                           {
                             stringWidth = chunkText.length () - 1;
                             n = n - 2; // -2,bo >rowWidth
                           }
                         else
                           n = n - (chunkText.length () - stringWidth);
                         if (stringWidth < 0)
                           stringWidth = 0;
                         chunkText = chunkText.substring (0, stringWidth);
                       }
                     else
                       chunkText = text.substring (chunkStartOffset);

                     chunkStepIncrement = 0;
                     // chunkStepIncrement is the row's x offset. Alignment 1 centers the row in
                     // the full width. Alignment 2 centers it in the width minus textIndent: width
                     // 200, indent 40 and text 80 give (200 - 40 - 80) / 2 = 40.
                     if (this.textAlignment > 0)
                       {
                         if (1 == this.textAlignment)
                           chunkStepIncrement = (width - fontMetrics
                               .stringWidth (chunkText)) / 2;
                         else
                           chunkStepIncrement = (width - this.textIndent - fontMetrics
                               .stringWidth (chunkText)) / 2;
                         if (chunkStepIncrement < 0)
                           chunkStepIncrement = 0;
                       }
                     // For alignment 2, paddingLeft is a minimum offset and is not added again.
                     // Every other alignment adds paddingLeft on top of the offset.
                     if (2 == this.textAlignment) // wciecie prawe
                       {
                         if (chunkStepIncrement < this.paddingLeft)
                           chunkStepIncrement = this.paddingLeft;
                         g.drawString (chunkText, this.padding
                             + chunkStepIncrement, currentY
                             + this.padding);
                       }
                     else
                       g.drawString (chunkText, this.padding
                           + chunkStepIncrement
                           + this.paddingLeft, currentY + this.padding);
                   } // for ( int n=0; n<seq.length; n++)
               } // for ( int row = 0; row<lines.length; row++)
           }
         else
           {
             // Without wrapping, each array element is one row, drawn whole even when wider than
             // the canvas, with the same offset rules as above.
             for (int row = 0; row < this.lines.length; row++)
               {
                 currentY += rowHeight;
                 chunkStepIncrement = 0;
                 if (this.textAlignment > 0)
                   {
                     if (1 == this.textAlignment)
                       chunkStepIncrement = (width - fontMetrics
                           .stringWidth (this.lines[row])) / 2;
                     else
                       chunkStepIncrement = (width - this.textIndent - fontMetrics
                           .stringWidth (this.lines[row])) / 2;
                     if (chunkStepIncrement < 0)
                       chunkStepIncrement = 0;
                   }
                 if (2 == this.textAlignment) // wciecie prawe
                   {
                     if (chunkStepIncrement < this.paddingLeft)
                       chunkStepIncrement = this.paddingLeft;
                     g.drawString (this.lines[row], this.padding
                         + chunkStepIncrement, currentY + this.padding);
                   }
                 else
                   {
                     g.drawString (this.lines[row], this.padding
                         + chunkStepIncrement + this.paddingLeft, currentY
                         + this.padding);
                   }
               } // for ( int row = 0; row<lines.length; row++)
           }
       } // public void paint ( Graphics g )

     /**
      * Returns the Dimension in pixels of this object.
      * 
      * @param g
      * 
      */
     private final Dimension getDim (final Graphics g)
       {
         Dimension dim;
         String chunkText;

         final FontMetrics fontMetrics = g != null ? g.getFontMetrics (this.font)
             : this.getFontMetrics (this.font);
         final int rowHeight = fontMetrics.getHeight ();
         int width1 = 0, totalHeight = 0, stringWidth;
         if (this.wrapWidth > 0)
           {
             // In wrapped mode the reported width is always wrapWidth, however narrow the rows
             // are; only the height depends on the text.
             width1 = this.wrapWidth;
             final int rowWidth = this.wrapWidth;
             for (int i = 0; i < this.lines.length; i++)
               {
                 final String text = this.lines[i];
                 final char[] seq = text.toCharArray ();
                 int l;
                 // Repeats paint's row scan without drawing and counts one font height per row.
                 // This loop and paint's must change together, or the measured height stops
                 // matching the drawn rows.
                 for (int n = 0; n < seq.length; n++)
                   {
                     totalHeight += fontMetrics.getHeight ();
                     l = 0;
                     while (n < seq.length && seq[n] == ' ')
                       n++;
                     final int start = n;
                     while (n < seq.length && l <= rowWidth)
                       {
                         l += fontMetrics.charWidth (seq[n]);
                         n++;
                       }
                     if (l > rowWidth)
                       {
                         chunkText = text.substring (start, n);
                         stringWidth = chunkText.lastIndexOf (' ');
                         if (stringWidth < 0)
                           n = n - 2; // -2,bo >rowWidth
                         else
                           n = n - (chunkText.length () - stringWidth);
                       }
                   } // for ( int n=0; n<seq.length; n++)
               } // for ( int i = 0; i<lines.length; i++)
           }
         else
           {
             // Unwrapped mode counts one row per element, including empty strings, and takes the
             // widest element as the width.
             totalHeight = rowHeight * this.lines.length;
             for (int i = 0; i < this.lines.length; i++)
               {
                 stringWidth = fontMetrics.stringWidth (this.lines[i]);
                 if (stringWidth > width1)
                   width1 = stringWidth;
               }
           }
         // Example: wrapWidth 200, paddingLeft 10, padding 0 and three wrapped rows of height 15
         // give 210 by 45 + 5 = 50.
         width1 += 2 * this.padding + this.paddingLeft;
         totalHeight += 5 + 2 * this.padding;
         dim = new Dimension (width1, totalHeight);
         return dim;
       }
  }
