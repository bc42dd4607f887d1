/*
 * Stand-in for the host program's user data node, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu;

/**
 * User object of a node of the host's middle (user data) tree.
 */
public class UserNode {
    private String nodeName;
    /** Set by the host on every selection change. */
    int rpCnt;

    UserNode(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * @return how many of the node's proteins belong to the GO term selected in the left tree,
     *         or all of them when none is selected
     */
    public int getRpCnt() {
        return rpCnt;
    }

    public String toString() {
        return nodeName;
    }
}
