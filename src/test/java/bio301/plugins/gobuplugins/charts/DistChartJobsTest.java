/*
 * Drives the two chart plug-ins end to end through a GobuFrame host built from two small tree
 * files, clicking menus, popups, table headers and file dialogs on the Swing event thread. Each
 * test gets a fresh host from startHost, and disposeWindows closes every window afterwards, so
 * window() and showing() only see the current test's windows. The helpers route every Swing access
 * through edt, which queues a task and waits for its result, while waitFor polls through edt for
 * windows that appear later, such as modal dialogs. bothCharts brings both charts to a known
 * state, counts 2 and 1, that the later tests start from.
 */
package bio301.plugins.gobuplugins.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bio301.goutil.gobu.GobuFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of both chart plug-ins, run through the stand-in host as a user runs them.
 * <p>
 * Proteins (own ids plus descendants'): GO A1 = {p2 p3}, B = {p4 p5 p6}; user data S1 = {p2 p3
 * p4}, T = {p2 p5}. So against S1, A1 counts 2 and B 1; against A1, S1 counts 2 and T 1.
 * </p>
 */
public class DistChartJobsTest {

    /**
     * TemporaryFolder gives each test its own folder for the tree files and the saved table and
     * figure, removed after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Created in startHost; its jTreeLeft and jTreeMid are driven directly, and its helpFrame is
     * read by the help test.
     */
    private GobuFrame host;

    @Before
    public void startHost() throws Exception {
        File go = dir.newFile("go.txt");
        // A is the parent of A1, which the header tooltip expects as A1's ancestry; A's own id p1
        // lies only in S, so it changes no count the tests check.
        Files.writeString(go.toPath(), "GO\n\tA\tp1\n\t\tA1\tp2 p3\n\tB\tp4 p5 p6\n");
        File user = dir.newFile("user.txt");
        Files.writeString(user.toPath(), "data\n\tS\tp1\n\t\tS1\tp2 p3 p4\n\tT\tp2 p5\n");
        // Built and shown on the event thread because it creates Swing components; the arguments
        // are the two tree files, then the plug-in classes.
        host = edt(() -> {
            GobuFrame frame = new GobuFrame(new String[] {go.getPath(), user.getPath(),
                GoDistChart.class.getName(), UserDistChart.class.getName()});
            frame.setVisible(true);
            return frame;
        });
    }

    @After
    public void disposeWindows() throws Exception {
        edt(() -> {
            // Disposes every window, including chart windows, dialogs and the help window, so a
            // leftover window can never satisfy a later test's lookup.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void goChartCountsChosenTermsForSelectedUserNode() throws Exception {
        click(host, "GO Distribution Chart");
        Window w = window(GoDistChartWindow.class);
        // A freshly opened chart has only its fixed first column; each added node becomes one more
        // column.
        assertEquals("[UserNode=count]", cells(w));
        popup(host.jTreeLeft, "Add to GO Distribution Chart", "A1", "B");
        // No user data node is selected yet, so both new columns read 0.
        assertEquals("[UserNode=count, A1=0, B=0]", cells(w));
        select(host.jTreeMid, "S1");
        // S1 = {p2 p3 p4}: A1 {p2 p3} shares 2, B {p4 p5 p6} shares only p4, so 1; the pie holds
        // the same numbers as doubles.
        assertEquals("[UserNode=count, A1=2, B=1]", cells(w));
        assertEquals("pie [A1=2.0, B=1.0]", chart(w));
    }

    @Test
    public void dataChartCountsChosenNodesForSelectedTerm() throws Exception {
        click(host, "Data Distribution Chart");
        Window w = window(UserDistChartWindow.class);
        // With no names the right-click lands below the rows with nothing selected, so choosing
        // the item adds no column.
        popup(host.jTreeMid, "Add to Data Distribution Chart");
        assertEquals("[UserNode=count]", cells(w));
        popup(host.jTreeMid, "Add to Data Distribution Chart", "S1", "T");
        assertEquals("[UserNode=count, S1=0, T=0]", cells(w));
        select(host.jTreeLeft, "A1");
        // A1 = {p2 p3}: S1 shares both, T {p2 p5} shares only p2.
        assertEquals("[UserNode=count, S1=2, T=1]", cells(w));
        assertEquals("pie [S1=2.0, T=1.0]", chart(w));
    }

    @Test
    public void pieAndBarRedrawTheCounts() throws Exception {
        for (Window w : bothCharts()) {
            // Reading the keys from the table lets one loop check both windows, whose node columns
            // differ (A1, B against S1, T).
            String[] keys = keys(w);
            click(w, "Bar chart");
            assertEquals("bar [" + keys[0] + "=2.0, " + keys[1] + "=1.0]", chart(w));
            click(w, "Pie chart");
            assertEquals("pie [" + keys[0] + "=2.0, " + keys[1] + "=1.0]", chart(w));
        }
    }

    @Test
    public void headerShowsAncestryAndDoubleClickSelectsNode() throws Exception {
        Window[] charts = bothCharts();
        JTree[] trees = {host.jTreeLeft, host.jTreeMid};
        // The parent of the first added node in each window: A above A1 in the GO tree, S above S1
        // in the data tree.
        String[] parents = {"A", "S"};
        for (int i = 0; i < 2; i++) {
            String[] keys = keys(charts[i]);
            Window w = charts[i];
            JTree tree = trees[i];
            JTableHeader header = edt(() -> find(w, JTable.class).getTableHeader());
            // Column 1 is the first node column; its tooltip lists the parent, then the node, then
            // the double-click hint.
            String tip = edt(() -> header.getToolTipText(headerEvent(header, 1,
                    MouseEvent.MOUSE_MOVED, 0)));
            assertEquals("<html>" + parents[i] + "<br>" + keys[0] + "<br>double-click to goto</html>",
                    tip);
            // Column 0 is the fixed UserNode column and gives no tooltip.
            assertNull(edt(() -> header.getToolTipText(headerEvent(header, 0,
                    MouseEvent.MOUSE_MOVED, 0))));
            // A two-click MOUSE_CLICKED on column 2 must select that column's node in the host
            // tree belonging to this window.
            edt(() -> header.dispatchEvent(headerEvent(header, 2, MouseEvent.MOUSE_CLICKED, 2)));
            assertEquals(keys[1], edt(() -> tree.getLastSelectedPathComponent().toString()));
        }
    }

    @Test
    public void deleteColumnAndClearList() throws Exception {
        for (Window w : bothCharts()) {
            String[] keys = keys(w);
            JTable table = edt(() -> find(w, JTable.class));
            // A cell of column 0 selected, and then no selection at all, are both cases where
            // Delete column must change nothing; the check follows the second click.
            edt(() -> table.changeSelection(0, 0, false, false));
            click(w, "Delete column");
            edt(() -> table.clearSelection());
            click(w, "Delete column");
            assertEquals("[UserNode=count, " + keys[0] + "=2, " + keys[1] + "=1]", cells(w));
            // Selecting a cell of column 1 makes Delete column remove keys[0], leaving keys[1]
            // with its count 1.
            edt(() -> table.changeSelection(0, 1, false, false));
            click(w, "Delete column");
            assertEquals("[UserNode=count, " + keys[1] + "=1]", cells(w));
            click(w, "Clear list");
            assertEquals("[UserNode=count]", cells(w));
        }
    }

    @Test
    public void saveTableAndFigure() throws Exception {
        for (Window w : bothCharts()) {
            String[] keys = keys(w);
            // a folder that does not exist: each save shows its error and the window stays
            File missing = new File(dir.getRoot(), "missing/file");
            answerSaveDialog(w, "Save table", missing, false);
            closeError();
            answerSaveDialog(w, "Save figure", missing, false);
            closeError();
            // Named without an extension; the saves append .xls and .jpg, as the reads below show.
            File table = new File(dir.getRoot(), w.getClass().getSimpleName());
            answerSaveDialog(w, "Save table", table, false);
            // Two tab-separated rows, the column names then the counts, each cell followed by a
            // tab.
            assertEquals("UserNode\t" + keys[0] + "\t" + keys[1] + "\t\ncount\t2\t1\t\n",
                    Files.readString(new File(table.getPath() + ".xls").toPath()));
            File figure = new File(dir.getRoot(), w.getClass().getSimpleName() + "Figure");
            answerSaveDialog(w, "Save figure", figure, false);
            // The figure is painted at the chart panel's current size, so the image width equals
            // the panel width.
            assertEquals(edt(() -> find(w, ChartPanel.class).getWidth()).intValue(),
                    ImageIO.read(new File(figure.getPath() + ".jpg")).getWidth());
            // with the "All Files" filter chosen, the table's name is kept as it is
            answerSaveDialog(w, "Save table", table, true);
            // The file exists under the exact name given, with no .xls added.
            assertTrue(table.isFile());
        }
    }

    @Test
    public void helpShowsEachWindowsOwnPage() throws Exception {
        Window[] charts = bothCharts();
        // pl006 belongs to the GO chart and pl005 to the data chart, in the order bothCharts
        // returns them.
        String[] pages = {"pl006", "pl005"};
        for (int i = 0; i < 2; i++) {
            click(charts[i], "Help");
            assertTrue(edt(() -> host.helpFrame.isVisible()));
            // Resolved against the working directory the tests run in.
            URL page = new File("manual/plugins/" + pages[i] + "/index.html").getAbsoluteFile()
                    .toURI().toURL();
            JEditorPane pane = edt(() -> find(host.helpFrame, JEditorPane.class));
            // JEditorPane may load a page on another thread, so this polls until the pane reports
            // the URL instead of reading it once.
            waitFor(() -> page.equals(pane.getPage()) ? page : null);
        }
    }

    @Test
    public void mainOpensItsWindowAlone() throws Exception {
        // Called with no arguments; each call must open its own chart window with no host around
        // it.
        GoDistChart.main(new String[0]);
        UserDistChart.main(new String[0]);
        for (Class type : new Class[] {GoDistChartWindow.class, UserDistChartWindow.class}) {
            // Each window opened this way must end the program when closed.
            assertEquals(JFrame.EXIT_ON_CLOSE, ((JFrame) window(type)).getDefaultCloseOperation());
        }
    }

    /**
     * Opens both charts from the menu, adds A1 and B to the GO chart and S1 and T to the data
     * chart, then selects S1 and A1: both show the counts 2 and 1.
     */
    private Window[] bothCharts() throws Exception {
        click(host, "GO Distribution Chart");
        click(host, "Data Distribution Chart");
        popup(host.jTreeLeft, "Add to GO Distribution Chart", "A1", "B");
        popup(host.jTreeMid, "Add to Data Distribution Chart", "S1", "T");
        // S1 is selected first so the GO chart counts against it; it stays selected while A1 is
        // chosen for the data chart, so both windows keep 2 and 1.
        select(host.jTreeMid, "S1");
        select(host.jTreeLeft, "A1");
        return new Window[] {window(GoDistChartWindow.class), window(UserDistChartWindow.class)};
    }

    /**
     * Selects the named nodes, right-clicks the last one (with none, below the rows) and chooses
     * the popup item.
     */
    private void popup(JTree tree, String item, String... names) throws Exception {
        edt(() -> {
            TreePath[] paths = new TreePath[names.length];
            for (int i = 0; i < names.length; i++) {
                paths[i] = path(tree, names[i]);
            }
            // An empty array leaves nothing selected.
            tree.setSelectionPaths(paths);
            // With no names the point sits 4 pixels above the tree's bottom edge, below its rows,
            // so the host finds no path there and only shows the popup.
            Rectangle r = names.length == 0 ? new Rectangle(0, tree.getHeight() - 4, 0, 0)
                    : tree.getPathBounds(paths[paths.length - 1]);
            // A right-button press with the popup flag set, which the host's mousePressed listener
            // answers by showing the popup.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // Null root searches every showing window, which is where the popup's items are looked up.
        click(null, item);
    }

    private void select(JTree tree, String name) throws Exception {
        edt(() -> tree.setSelectionPath(path(tree, name)));
    }

    private static TreePath path(JTree tree, String name) {
        // Preorder search returning the first node with that name; the test trees use each name
        // once.
        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.toString().equals(name)) {
                return new TreePath(node.getPath());
            }
        }
        throw new AssertionError("no node " + name);
    }

    /** Clicks the button or menu item with that text in root, or in any showing window. */
    private static void click(Container root, String text) throws Exception {
        edt(() -> {
            AbstractButton b = null;
            for (Window w : Window.getWindows()) {
                // The first match in Window.getWindows order wins; once b is set, later windows
                // are not searched.
                if (b == null && w.isShowing() && (root == null || root == w)) {
                    b = button(w, text);
                }
            }
            // The button text becomes the failure message when nothing matches.
            assertNotNull(text, b);
            b.doClick();
        });
    }

    private static AbstractButton button(Container root, String text) {
        // A JMenu's items are children of its popup, not of the menu, so getMenuComponents is
        // needed to reach them.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root.getComponents();
        for (Component c : children) {
            // A JMenu is itself an AbstractButton; skipping it means a menu heading is never
            // clicked in place of an item with the same text.
            if (c instanceof AbstractButton && !(c instanceof JMenu)
                    && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(Container root, Class<T> type) {
        // Depth-first, returning the first match; root itself is never tested.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Window window(Class type) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                // isShowing skips disposed or hidden windows of the same class.
                if (type.isInstance(w) && w.isShowing()) {
                    return w;
                }
            }
            throw new AssertionError("no window " + type.getSimpleName());
        });
    }

    /** The table's column names, each with its count. */
    private static String cells(Window w) throws Exception {
        return edt(() -> {
            JTable table = find(w, JTable.class);
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                // Only row 0, the counts row, is read, giving for example "[UserNode=count, A1=2,
                // B=1]".
                cells.add(table.getColumnName(i) + "=" + table.getValueAt(0, i));
            }
            return cells.toString();
        });
    }

    /** The names of the two node columns. */
    private static String[] keys(Window w) throws Exception {
        return edt(() -> {
            JTable table = find(w, JTable.class);
            return new String[] {table.getColumnName(1), table.getColumnName(2)};
        });
    }

    /** The chart's type and values. */
    private static String chart(Window w) throws Exception {
        return edt(() -> {
            Plot plot = find(w, ChartPanel.class).getChart().getPlot();
            List<String> values = new ArrayList<>();
            // A pie is read as key and value per item; any other plot is taken as a CategoryPlot
            // and its row 0 read across the columns.
            if (plot instanceof PiePlot) {
                PieDataset d = ((PiePlot) plot).getDataset();
                for (int i = 0; i < d.getItemCount(); i++) {
                    values.add(d.getKey(i) + "=" + d.getValue(i));
                }
                return "pie " + values;
            }
            CategoryDataset d = ((CategoryPlot) plot).getDataset();
            for (int i = 0; i < d.getColumnCount(); i++) {
                values.add(d.getColumnKey(i) + "=" + d.getValue(0, i));
            }
            return "bar " + values;
        });
    }

    private static MouseEvent headerEvent(JTableHeader header, int column, int id, int clicks) {
        // The centre of the column's header rectangle, so the tooltip lookup and the click both
        // hit that column; no modifier keys are set.
        Rectangle r = header.getHeaderRect(column);
        return new MouseEvent(header, id, 0, 0, r.x + r.width / 2, r.y + r.height / 2, clicks,
                false, MouseEvent.BUTTON1);
    }

    /** Chooses the menu item, then answers its save dialog with the file and maybe All Files. */
    private static void answerSaveDialog(Window w, String item, File file, boolean allFiles)
            throws Exception {
        // invokeLater and not edt, because the click opens a modal dialog and does not return
        // until it closes, so waiting on it would block this thread.
        SwingUtilities.invokeLater(() -> button(w, item).doClick());
        JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
        edt(() -> {
            if (allFiles) {
                // Replaces the chooser's extension filter with its accept-all filter before the
                // file is set.
                chooser.setFileFilter(chooser.getAcceptAllFileFilter());
            }
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> null); // the dialog's listener has written the file
    }

    /** Waits for the error message that a failed save shows, and closes it. */
    private static void closeError() throws Exception {
        JOptionPane pane = waitFor(() -> showing(JOptionPane.class));
        // Disposing the window that holds the option pane closes the error dialog.
        edt(() -> SwingUtilities.getWindowAncestor(pane).dispose());
    }

    private static <T> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Hidden windows are skipped so a component of an already closed dialog is never
            // returned.
            T found = w.isShowing() ? find(w, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Polls on the event thread until the value is not null. */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            T t = edt(value);
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static void edt(Runnable task) throws Exception {
        // Executors.callable wraps the task so it runs through the Callable path and yields null.
        edt(Executors.callable(task));
    }

    private static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> f = new FutureTask<>(task);
        // Must be called off the event thread: there get would wait for a task queued behind the
        // current one and fail after the 30-second timeout.
        SwingUtilities.invokeLater(f);
        try {
            return f.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Errors thrown inside the task, such as failed assertions, are rethrown as they are,
            // so JUnit reports the assertion itself.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // Anything else a Callable can throw is an Exception, so the cast holds.
            throw (Exception) e.getCause();
        }
    }
}
