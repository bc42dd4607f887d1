/*
 * Connects the GO tree to a single GoDistChartWindow that is built on first use. The menu entry
 * just shows the window. The popup entry shows it and appends one column for each node selected in
 * jTreeLeft, carrying that node's term name and path string. The registered property listener asks
 * the window to refresh its counts, but only once the window exists and jTreeMid has a selection.
 * main builds the window on its own and exits the JVM when it is closed.
 */
package bio301.plugins.gobuplugins.charts;

import bio301.goutil.gobu.GoNode;
import bio301.goutil.gobu.GobuTreeUtility;
import bio301.goutil.gobu.plugin.GobuPlugin01Adapter;
import bio301.goutil.gobu.plugin.PropertyEvent;
import bio301.goutil.gobu.plugin.PropertyListener;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * <p>
 * Plugin that charts the RP set sizes of chosen GO nodes.
 * </p>
 */
public class GoDistChart extends GobuPlugin01Adapter {

    /**
     * Null until the first launch; tryCreate builds it once, and every later launch reuses the
     * same window and the columns already in it.
     */
    private GoDistChartWindow gdcw = null;

    /**
     * Constructor.
     */
    public GoDistChart() {
        menuName = "GO Distribution Chart";
        goPopupMenuName = "Add to GO Distribution Chart";
    }

    /**
     * Create a GoDistChartWindow if current is null.
     */
    private void tryCreate() {
        if (gdcw == null) {
            gdcw = new GoDistChartWindow(gobuFrame);
        }
    }

    /**
     * To launch from the menu.
     */
    public void menuLaunch() {
        tryCreate();
        gdcw.setVisible(true);
    }

    /**
     * To launch from the popup menu.
     */
    public void goPopupMenuLaunch() {
        TreePath[] paths = gobuFrame.jTreeLeft.getSelectionPaths();
        // No selection gives null rather than an empty array, so nothing is shown or added.
        if (paths == null) {
            return;
        }
        if (paths.length > 0) {
            tryCreate();
            gdcw.setVisible(true);
        }
        for (int i = 0; i < paths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].
                    getLastPathComponent();
            // Assumes each node in the left tree carries a GoNode user object.
            GoNode tn = (GoNode) node.getUserObject();
            gdcw.append(new ColumnHeadNode(tn.termName, GobuTreeUtility.
                    getPathString(node)));
        }
    }

    public ArrayList getGoPropertyListeners() {
        ArrayList list = new ArrayList();
        list.add(new PropertyListener() {
            public void propertyChanged(PropertyEvent pe) {
                if (gdcw == null) {
                    return;
                }
                DefaultMutableTreeNode selectedNode =
                        (DefaultMutableTreeNode) gobuFrame.jTreeMid.
                        getLastSelectedPathComponent();
                if (selectedNode == null) {
                    return;
                }
                gdcw.setNumbers();
            }
        });
        return list;
    }

    /**
     * Main.
     * @param args skipped
     */
    public static void main(String[] args) {
        GoDistChart gdc = new GoDistChart();
        gdc.tryCreate();
        gdc.gdcw.setDefaultCloseOperation(GoDistChartWindow.EXIT_ON_CLOSE);
        gdc.gdcw.setVisible(true);
    }
}
