/*
 * Stand-in for the host program that loads the chart plug-ins: it only reads two tree files,
 * shows them, counts proteins and gives the plug-ins their menus and selection events.
 */
package bio301.goutil.gobu;

import bio301.goutil.gobu.plugin.GobuPlugin01Adapter;
import bio301.goutil.gobu.plugin.PropertyEvent;
import bio301.goutil.gobu.plugin.PropertyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Host window: the GO tree on the left, the user data tree in the middle.
 * <p>
 * Tree file: one node a line, the root first; the number of leading tabs is the depth; after the
 * name, a tab and the node's own protein ids separated by spaces. A node's proteins are its own
 * ids and all its descendants'.
 * </p>
 */
@SuppressWarnings("serial")
public class GobuFrame extends JFrame {
    public JTree jTreeLeft;
    public JTree jTreeMid;
    public HelpFrame helpFrame = new HelpFrame();
    /** Proteins of each tree node, keyed by the node. */
    private HashMap rpSets = new HashMap();
    private ArrayList listeners = new ArrayList();
    private JMenu pluginMenu = new JMenu("Plugins");
    private JPopupMenu goPopup = new JPopupMenu();
    private JPopupMenu userPopup = new JPopupMenu();

    /**
     * Constructor.
     * @param args GO tree file, user data tree file, then the plug-ins' class names
     * @throws Exception when a file cannot be read or a plug-in cannot be created
     */
    public GobuFrame(String[] args) throws Exception {
        super("Gobu");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jTreeLeft = new JTree(readTree(args[0], true));
        jTreeMid = new JTree(readTree(args[1], false));
        count();
        for (int i = 2; i < args.length; i++) {
            addPlugin((GobuPlugin01Adapter) Class.forName(args[i]).getDeclaredConstructor().
                    newInstance());
        }
        TreeSelectionListener tsl = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                count();
                jTreeLeft.repaint();
                jTreeMid.repaint();
                for (int i = 0; i < listeners.size(); i++) {
                    ((PropertyListener) listeners.get(i)).propertyChanged(new PropertyEvent());
                }
            }
        };
        jTreeLeft.addTreeSelectionListener(tsl);
        jTreeMid.addTreeSelectionListener(tsl);
        addPopup(jTreeLeft, goPopup);
        addPopup(jTreeMid, userPopup);
        JMenuBar jmb = new JMenuBar();
        jmb.add(pluginMenu);
        setJMenuBar(jmb);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(jTreeLeft), new JScrollPane(jTreeMid)));
        setSize(600, 400);
    }

    /**
     * Hands the plug-in this frame, adds its menu items and collects its listeners.
     */
    private void addPlugin(final GobuPlugin01Adapter plugin) {
        plugin.gobuFrame = this;
        if (plugin.menuName != null) {
            pluginMenu.add(new JMenuItem(plugin.menuName)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    plugin.menuLaunch();
                }
            });
        }
        if (plugin.goPopupMenuName != null) {
            goPopup.add(new JMenuItem(plugin.goPopupMenuName)).addActionListener(
                    new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    plugin.goPopupMenuLaunch();
                }
            });
        }
        if (plugin.userPopupMenuName != null) {
            userPopup.add(new JMenuItem(plugin.userPopupMenuName)).addActionListener(
                    new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    plugin.userPopupMenuLaunch();
                }
            });
        }
        listeners.addAll(plugin.getGoPropertyListeners());
    }

    /**
     * A right-click selects an unselected node, keeps a selection that holds the clicked one, and
     * shows the popup, also where no node is selected.
     */
    private static void addPopup(final JTree tree, final JPopupMenu popup) {
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && !tree.isPathSelected(path)) {
                    tree.setSelectionPath(path);
                }
                popup.show(tree, e.getX(), e.getY());
            }
        });
    }

    /**
     * Reads a tree file and gives each node its proteins.
     */
    private DefaultMutableTreeNode readTree(String fileName, boolean go) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        ArrayList lastAtDepth = new ArrayList();
        String line;
        while ((line = in.readLine()) != null) {
            int depth = 0;
            while (depth < line.length() && line.charAt(depth) == '\t') {
                depth++;
            }
            String[] fields = line.substring(depth).split("\t");
            if (fields[0].length() == 0) {
                continue;
            }
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(go
                    ? (Object) new GoNode(fields[0]) : new UserNode(fields[0]));
            Set rps = new HashSet();
            if (fields.length > 1) {
                rps.addAll(Arrays.asList(fields[1].split(" ")));
                rps.remove("");
            }
            rpSets.put(node, rps);
            if (depth > 0) {
                ((DefaultMutableTreeNode) lastAtDepth.get(depth - 1)).add(node);
            }
            lastAtDepth.subList(depth, lastAtDepth.size()).clear();
            lastAtDepth.add(node);
        }
        in.close();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) lastAtDepth.get(0);
        // children come before their parents, so each passes on its descendants' proteins too
        Enumeration e = root.postorderEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (!node.isRoot()) {
                ((Set) rpSets.get(node.getParent())).addAll((Set) rpSets.get(node));
            }
        }
        return root;
    }

    /**
     * Counts, for each node of both trees, its proteins that belong to the node selected in the
     * other tree, or all of them when none is selected.
     */
    private void count() {
        count(jTreeLeft, (Set) rpSets.get(jTreeMid.getLastSelectedPathComponent()));
        count(jTreeMid, (Set) rpSets.get(jTreeLeft.getLastSelectedPathComponent()));
    }

    private void count(JTree tree, Set selected) {
        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Set rps = new HashSet((Set) rpSets.get(node));
            if (selected != null) {
                rps.retainAll(selected);
            }
            if (node.getUserObject() instanceof GoNode) {
                ((GoNode) node.getUserObject()).rpSetSize = rps.size();
            } else {
                ((UserNode) node.getUserObject()).rpCnt = rps.size();
            }
        }
    }

    /**
     * Starts the host.
     * @param args GO tree file, user data tree file, then the plug-ins' class names
     * @throws Exception when a file cannot be read or a plug-in cannot be created
     */
    public static void main(String[] args) throws Exception {
        new GobuFrame(args).setVisible(true);
    }
}
