/*
 * A Canvas base class that holds plain, bold, italic and bold-italic fonts with their metrics,
 * plus one current style. Static caches, keyed by family, size and style name, share Font and
 * FontMetrics objects across all instances. The first constructor fills them with the TextTags
 * default family and size and saves those defaults in static fields. Every constructor then copies
 * the saved defaults into the instance. setFamily switches all four styles to another family and
 * size, reusing cached entries or creating and caching them, while keeping whichever style was
 * current.
 */
package pl.wp.czat.applet;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

/*
 *	klasa bazowa do rysowania przy pomocy String-ow
 * */

public class FontCanvas extends Canvas {

   // --------------- //
   protected      Font          plainFont,
                         	   boldFont, 
                                   italicFont, 
				   boldItalicFont,
				   currentFont;

   /**
    * currentMetrics is compared by reference in setFamily to find the current style, so it must
    * point at one of the four style metrics.
    */
   protected FontMetrics    plainMetrics, 
                            boldMetrics, 
                            italicMetrics, 
			    boldItalicMetrics,
			    currentMetrics;

   // --------------- //

   private static Hashtable fontCache,
                            metricsCache;

   /**
    * Written only in initFonts and read by restoreFonts, so every instance starts from the
    * defaults of the first one.
    */
   private static Font       savedPlainFont, 
			     savedBoldFont, 
			     savedItalicFont, 
			     savedBoldItalicFont;

   private static FontMetrics   savedPlainMetrics, 
			        savedBoldMetrics, 
				savedItalicMetrics, 
				savedBoldItalicMetrics;

   // --------------- //

   public FontCanvas() {
     // Only the first instance creates the caches and runs initFonts; later instances only copy
     // the saved defaults.
     if (FontCanvas.fontCache == null) {
       FontCanvas.fontCache     = new Hashtable();
       FontCanvas.metricsCache  = new Hashtable();
       initFonts();
     }
     // For the first instance this reassigns the same objects initFonts has just set.
     restoreFonts();
   }

   protected void initFonts() {
     // TextTags values are read once here; later changes to them do not alter the saved defaults.
     plainFont      = new Font( TextTags.defaultFont, Font.PLAIN, TextTags.fontSize );
     boldFont       = new Font( TextTags.defaultFont, Font.BOLD,  TextTags.fontSize );
     italicFont     = new Font( TextTags.defaultFont, Font.ITALIC,TextTags.fontSize );
     boldItalicFont = new Font( TextTags.defaultFont, Font.BOLD | Font.ITALIC, TextTags.fontSize );

     // Key example: family "Dialog", size 12 gives prefix "Dialog12" and keys "Dialog12normal",
     // "Dialog12bold" and so on. setFamily builds keys the same way, so the defaults are found
     // there as cached.
     String keyPrefix = "" + TextTags.defaultFont + TextTags.fontSize,
	    plainKey = keyPrefix+"normal",
            boldKey   = keyPrefix+"bold",
	    italicKey   = keyPrefix+"italic",
            boldItalicKey = keyPrefix+"bolditalic";

     FontCanvas.fontCache.put( plainKey, plainFont );
     FontCanvas.fontCache.put( boldKey, boldFont );
     FontCanvas.fontCache.put( italicKey, italicFont );
     FontCanvas.fontCache.put( boldItalicKey, boldItalicFont );

     currentFont = plainFont;
     
     // Sets the canvas's own font before its metrics are taken through getFontMetrics.
     setFont( plainFont );

     plainMetrics      = getFontMetrics( plainFont );
     boldMetrics       = getFontMetrics( boldFont );
     italicMetrics     = getFontMetrics( italicFont );
     boldItalicMetrics = getFontMetrics( boldItalicFont );
     
     FontCanvas.metricsCache.put( plainKey, plainMetrics );
     FontCanvas.metricsCache.put( boldKey, boldMetrics );
     FontCanvas.metricsCache.put( italicKey, italicMetrics );
     FontCanvas.metricsCache.put( boldItalicKey, boldItalicMetrics );

     currentMetrics = plainMetrics;

     FontCanvas.savedPlainFont      = plainFont;
     FontCanvas.savedBoldFont       = boldFont;
     FontCanvas.savedItalicFont     = italicFont;
     FontCanvas.savedBoldItalicFont = boldItalicFont;

     FontCanvas.savedPlainMetrics      = plainMetrics;
     FontCanvas.savedBoldMetrics       = boldMetrics;
     FontCanvas.savedItalicMetrics     = italicMetrics;
     FontCanvas.savedBoldItalicMetrics = boldItalicMetrics;
   }

   /**
    * Resets the current style to plain in every case.
    */
   protected final void restoreFonts() {
     plainFont      = FontCanvas.savedPlainFont;
     boldFont       = FontCanvas.savedBoldFont;
     italicFont     = FontCanvas.savedItalicFont;
     boldItalicFont = FontCanvas.savedBoldItalicFont;

     currentFont = plainFont;

     plainMetrics      = FontCanvas.savedPlainMetrics;
     boldMetrics       = FontCanvas.savedBoldMetrics;
     italicMetrics     = FontCanvas.savedItalicMetrics;
     boldItalicMetrics = FontCanvas.savedBoldItalicMetrics;

     currentMetrics = plainMetrics;
   }

   protected final void setFamily(String family, int size) {
     String keyPrefix = "" + family + size;

     String   plainKey = keyPrefix+"normal",
              boldKey   = keyPrefix+"bold",
	      italicKey   = keyPrefix+"italic",
              boldItalicKey = keyPrefix+"bolditalic";

     int idx  = 0;

             // The current style is found by reference before the style fields are replaced.
             // Example: if bold was current, idx becomes 1 and the new family's bold becomes
             // current at the end; if no style matches, plain is used.
             if (currentMetrics == boldMetrics)
       idx = 1;
     else if (currentMetrics == italicMetrics)
       idx = 2;
     else if (currentMetrics == boldItalicMetrics)
       idx = 3;

     // Only the plain key is checked. The four styles are always put together, so a cached plain
     // font means the other three and all metrics are cached too.
     this.plainFont = (Font)FontCanvas.fontCache.get( plainKey );

     if (this.plainFont == null) {

       // Not cached yet: all four styles and their metrics are built and stored under the four
       // keys.
       this.plainFont = new Font( family, Font.PLAIN, size );
       if (this.plainFont == null) {
         this.plainFont = new Font( TextTags.defaultFont, Font.PLAIN, size );
         this.boldFont = new Font( TextTags.defaultFont, Font.BOLD,     size );
         this.italicFont = new Font( TextTags.defaultFont, Font.ITALIC,   size );
         this.boldItalicFont = new Font( TextTags.defaultFont, Font.ITALIC | Font.BOLD,  size );
       } 
       else  {
         this.boldFont = new Font( family, Font.BOLD,   size );
         this.italicFont = new Font( family, Font.ITALIC, size );
         this.boldItalicFont = new Font( family, Font.BOLD | Font.ITALIC, size );
       }

       FontCanvas.fontCache.put( plainKey, plainFont );
       FontCanvas.fontCache.put( boldKey, boldFont );
       FontCanvas.fontCache.put( italicKey, italicFont );
       FontCanvas.fontCache.put( boldItalicKey, boldItalicFont );

       this.plainMetrics       = getFontMetrics( plainFont );
       this.boldMetrics        = getFontMetrics( boldFont );
       this.italicMetrics      = getFontMetrics( italicFont );
       this.boldItalicMetrics  = getFontMetrics( boldItalicFont );

       FontCanvas.metricsCache.put( plainKey, plainMetrics );
       FontCanvas.metricsCache.put( boldKey, boldMetrics );
       FontCanvas.metricsCache.put( italicKey, italicMetrics );
       FontCanvas.metricsCache.put( boldItalicKey, boldItalicMetrics );
     } 
     else {
       this.boldFont       = (Font)FontCanvas.fontCache.get( boldKey );
       this.italicFont     = (Font)FontCanvas.fontCache.get( italicKey );
       this.boldItalicFont = (Font)FontCanvas.fontCache.get( boldItalicKey );

       this.plainMetrics       = (FontMetrics)FontCanvas.metricsCache.get( plainKey );
       this.boldMetrics        = (FontMetrics)FontCanvas.metricsCache.get( boldKey );
       this.italicMetrics      = (FontMetrics)FontCanvas.metricsCache.get( italicKey );
       this.boldItalicMetrics  = (FontMetrics)FontCanvas.metricsCache.get( boldItalicKey );
     }

     // Restores the style that was current before the switch.
     switch (idx) {
       case 0 :
         currentMetrics = plainMetrics;
	 currentFont    = plainFont;
       break;

       case 1 :
         currentMetrics = boldMetrics;
	 currentFont    = boldFont;
       break;

       case 2 :
         currentMetrics = italicMetrics;
	 currentFont    = italicFont;
       break;

       case 3 :
         currentMetrics = boldItalicMetrics;
	 currentFont    = boldItalicFont;
     }

   }

 }
