/*
 * A stateless ChatEvent, distinguished only by its type.
 */
package pl.wp.czat.applet;

final class OwnNickEvent extends ChatEvent
{
}
