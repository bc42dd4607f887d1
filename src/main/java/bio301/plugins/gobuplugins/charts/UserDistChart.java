/*
 * Follows the same launcher pattern as the GO chart plugin, but for user data nodes: one
 * UserDistChartWindow is built on first use and then reused. The popup entry takes the nodes
 * selected in jTreeMid, which must hold UserNode objects, and appends one column for each, named
 * by getNodeName and located by path string. Its property listener calls setNumbers when the
 * window exists and jTreeLeft has a selection. main runs the window alone and exits on close.
 */
package bio301.plugins.gobuplugins.charts;

import bio301.goutil.gobu.GobuTreeUtility;
import bio301.goutil.gobu.UserNode;
import bio301.goutil.gobu.plugin.GobuPlugin01Adapter;
import bio301.goutil.gobu.plugin.PropertyEvent;
import bio301.goutil.gobu.plugin.PropertyListener;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Plugin that charts the distribution over chosen user data nodes.
 * </p>
 */
public class UserDistChart extends GobuPlugin01Adapter {

    /**
     * Null until tryCreate first runs; later launches reuse it, so columns added earlier stay.
     */
    private UserDistChartWindow udcw = null;

    /**
     * Constructor.
     */
    public UserDistChart() {
        menuName = "Data Distribution Chart";
        userPopupMenuName = "Add to Data Distribution Chart";
    }

    /**
     * Try to create a UserDistChartWindow.
     */
    private void tryCreate() {
        if (udcw == null) {
            udcw = new UserDistChartWindow(gobuFrame);
        }
    }

    /**
     * To launch from the menu.
     */
    public void menuLaunch() {
        tryCreate();
        udcw.setVisible(true);
    }

    /**
     * To launch from the popup user menu.
     */
    public void userPopupMenuLaunch() {
        TreePath[] paths = gobuFrame.jTreeMid.getSelectionPaths();
        // Null means no selection; returning early keeps the window hidden.
        if (paths == null) {
            return;
        }
        if (paths.length > 0) {
            tryCreate();
            udcw.setVisible(true);
        }
        for (int i = 0; i < paths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].
                    getLastPathComponent();
            UserNode userNode = (UserNode) node.getUserObject();
            udcw.append(new ColumnHeadNode(userNode.getNodeName(), GobuTreeUtility.
                    getPathString(node)));
        }
    }

    public ArrayList getGoPropertyListeners() {
        ArrayList list = new ArrayList();
        list.add(new PropertyListener() {
            public void propertyChanged(PropertyEvent pe) {
                // Events that arrive before the window is first opened are ignored.
                if (udcw == null) {
                    return;
                }
                DefaultMutableTreeNode selectedNode =
                        (DefaultMutableTreeNode) gobuFrame.jTreeLeft.
                        getLastSelectedPathComponent();
                if (selectedNode == null) {
                    return;
                }
                udcw.setNumbers();
            }
        });
        return list;
    }

    /**
     * Main.
     * @param args skipped
     */
    public static void main(String[] args) {
        UserDistChart udc = new UserDistChart();
        udc.tryCreate();
        // Exit on close is set here so that a standalone run ends when the window closes, instead
        // of only hiding it.
        udc.udcw.setDefaultCloseOperation(UserDistChartWindow.EXIT_ON_CLOSE);
        udc.udcw.setVisible(true);
    }
}
