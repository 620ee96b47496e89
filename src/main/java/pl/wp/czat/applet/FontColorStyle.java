/*
 * Bundles a font, a color and an underline flag into one mutable style value with public fields.
 */
package pl.wp.czat.applet;

import java.awt.Color;
import java.awt.Font;

final class FontColorStyle
  {
     public Font font;
     public Color color;
     public boolean underline;

     public FontColorStyle (final Font font, final Color color,
         final boolean underline)
       {
         this.font = font;
         this.color = color;
         this.underline = underline;
       }
  }
