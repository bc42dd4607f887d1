/*
 * Stand-in for the host program's tree helpers, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Finds tree nodes again by their path.
 */
public class GobuTreeUtility {

    /**
     * @param node tree node
     * @return the names from the root to the node, tab-separated (a name holds no tab)
     */
    public static String getPathString(DefaultMutableTreeNode node) {
        Object[] path = node.getUserObjectPath();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < path.length; i++) {
            sb.append(path[i]).append('\t');
        }
        return sb.toString();
    }

    /**
     * @param root root of the tree
     * @param pathString made by getPathString
     * @return the first node under root with that path, or null
     */
    public static DefaultMutableTreeNode getNodeFromPathString(DefaultMutableTreeNode root,
            String pathString) {
        Enumeration e = root.preorderEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (getPathString(node).equals(pathString)) {
                return node;
            }
        }
        return null;
    }
}
