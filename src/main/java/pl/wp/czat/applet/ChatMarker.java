/*
 * Declares an empty interface with no methods, used only as a type tag.
 */
package pl.wp.czat.applet;

interface ChatMarker {
}
