/*
 * Keeps the largest first and second values passed to updateMax, plus their sum. The values never
 * shrink. The owner argument of both constructors is not stored.
 */
package pl.wp.czat.applet;

final class DimensionTracker
  {
     private int maxSecond = 0;
     private int maxFirst = 0;
     private int total = 0;

     public DimensionTracker (final RichTextField owner)
       {
       }

     public DimensionTracker (final RichTextField owner,
         final int first, final int second)
       {
         this.updateMax (first, second);
       }

     public final void updateMax (final int first, final int second)
       {
         if (first > this.maxFirst)
           this.maxFirst = first;
         if (second > this.maxSecond)
           this.maxSecond = second;
         // The total is recomputed from both maxima on every call. For example, updates (3, 5)
         // then (4, 2) leave 4 and 5 with a total of 9.
         this.total = this.maxFirst + this.maxSecond;
       }

     public final int getMaxSecond ()
       {
         return this.maxSecond;
       }

     public final int getMaxFirst ()
       {
         return this.maxFirst;
       }

     public final int getTotal ()
       {
         return this.total;
       }
  }
