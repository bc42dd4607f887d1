/*
 * Stand-in for the host program's settings, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu;

/**
 * Folders of the program.
 */
public class GlobalSetting {
    /** The folder the program runs in. */
    public static String currentDir = System.getProperty("user.dir");
    /** Manual folder, under currentDir. */
    public static String manualDir = "manual";
    /** Plug-in pages, under manualDir. */
    public static String pluginDir = "plugins";
}
