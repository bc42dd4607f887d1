/*
 * Stand-in for the host program's plug-in API, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu.plugin;

/**
 * The event handed to a PropertyListener; the plug-ins read nothing from it.
 */
public class PropertyEvent {
}
