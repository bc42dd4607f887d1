/*
 * Stand-in for the host program's plug-in API, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu.plugin;

import bio301.goutil.gobu.GobuFrame;

import java.util.ArrayList;

/**
 * Base of a plug-in. The host reads the menu names, hands the plug-in its frame, calls the launch
 * methods from its menus and collects the property listeners once. Every method is left empty.
 */
public class GobuPlugin01Adapter {

    /** Item of the host's Plugins menu, or null. */
    public String menuName;
    /** Item of the left (GO) tree's popup menu, or null. */
    public String goPopupMenuName;
    /** Item of the middle (user data) tree's popup menu, or null. */
    public String userPopupMenuName;
    /** The host frame, handed in by the host. */
    public GobuFrame gobuFrame;

    /**
     * Called by the Plugins menu item.
     */
    public void menuLaunch() {
    }

    /**
     * Called by the left tree's popup menu item.
     */
    public void goPopupMenuLaunch() {
    }

    /**
     * Called by the middle tree's popup menu item.
     */
    public void userPopupMenuLaunch() {
    }

    /**
     * Listeners told of every selection change in the host's trees.
     * @return ArrayList of PropertyListener
     */
    public ArrayList getGoPropertyListeners() {
        return new ArrayList();
    }
}
