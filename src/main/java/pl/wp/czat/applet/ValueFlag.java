/*
 * Pairs an int value with an enabled flag in two package-visible mutable fields set by the
 * constructor.
 */
package pl.wp.czat.applet;

/* 
 *	[pl.wp.czat.applet.ValueFlag]
 */

final class ValueFlag {
  // -------------------------------------- //
  // public fields
  // -------------------------------------- //
  int value;
  boolean enabled;

  // -------------------------------------- //
  // konstruktor
  // -------------------------------------- //
  public ValueFlag(int value, boolean enabled) {
    this.value = value;
    this.enabled = enabled;
  }
}
