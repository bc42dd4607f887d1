/*
 * Column identifier for the chart table: holds a display name and the path string used to find its
 * tree node again. Instances sort by creation sequence and act as Comparable keys in the chart
 * datasets, where toString supplies the label.
 */
package bio301.plugins.gobuplugins.charts;

// ----------------------------------------------
//  NODE USED BY THE TABLE COLUMN HEADER
// ----------------------------------------------

class ColumnHeadNode implements Comparable {

    /**
     * Taken from the shared counter when the node is built, so the first node gets 0 and the next
     * gets 1, which makes the first compare as -1 against the second.
     */
    int order = orderCnt++; // used by sorting
    static int orderCnt = 0;
    String pathString; // root to ancestor
    String nodeName;

    public ColumnHeadNode(String termName, String path) {
        nodeName = termName;
        this.pathString = path;
    }

    public int compareTo(Object obj) {
        if (obj instanceof ColumnHeadNode) {
            ColumnHeadNode cn = (ColumnHeadNode) obj;
            if (order < cn.order) {
                return -1;
            } else if (order > cn.order) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public String toString() {
        return nodeName;
    }
}
