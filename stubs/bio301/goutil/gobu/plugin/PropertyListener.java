/*
 * Stand-in for the host program's plug-in API, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu.plugin;

/**
 * Told by the host when the selection of one of its trees changes.
 */
public interface PropertyListener {
    void propertyChanged(PropertyEvent pe);
}
