/*
 * Empty SimpleBeanInfo subclass: its inherited methods return null, so introspection falls back to
 * plain reflection.
 */
package pl.wp.czat.applet;

import java.beans.SimpleBeanInfo;

public final class AppletStarterBeanInfo extends SimpleBeanInfo {
}
