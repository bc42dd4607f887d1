/*
 * Stand-in for the host program's GO term, written from what the chart plug-ins use.
 */
package bio301.goutil.gobu;

/**
 * User object of a node of the host's left (GO) tree.
 */
public class GoNode {
    public String termName;
    /** Set by the host on every selection change. */
    int rpSetSize;

    GoNode(String termName) {
        this.termName = termName;
    }

    /**
     * @return how many of the term's proteins belong to the user data node selected in the
     *         middle tree, or all of them when none is selected
     */
    public int rpSetSize() {
        return rpSetSize;
    }

    public String toString() {
        return termName;
    }
}
