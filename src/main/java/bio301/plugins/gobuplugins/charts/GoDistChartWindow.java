/*
 * Keeps a one-row table whose first column labels the row "count" and whose other columns each
 * hold a ColumnHeadNode and an Integer count, and draws that row as a pie or bar chart above the
 * table. append adds a column with a count of zero. setNumbers later fills the counts by finding
 * each node again in the GO tree by its path string. Each change to the columns or counts is
 * followed by changeChart, which rebuilds the chart from the table. Header tooltips and
 * double-clicks resolve the same path string to show the node's ancestry or to select it in the
 * tree.
 */
package bio301.plugins.gobuplugins.charts;

import bio301.fileutil.FileUtilMisc;
import bio301.goutil.gobu.GlobalSetting;
import bio301.goutil.gobu.GoNode;
import bio301.goutil.gobu.GobuFrame;
import bio301.goutil.gobu.GobuTreeUtility;
import bio301.graphics.GraphicsMisc;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Window with a table and a chart of the counts of chosen GO nodes.
 */
@SuppressWarnings("serial")
class GoDistChartWindow extends JFrame {

    /**
     * MyDefaultTableModel is used so the column identifier vector, where the ColumnHeadNode
     * objects live, can be read directly.
     */
    private MyDefaultTableModel tm = new MyDefaultTableModel();
// find out tip string...
    private JTable table = new JTable(tm)
    {
        // The header is replaced so that each column can show the full term path of its node as a
        // tooltip.
        protected JTableHeader createDefaultTableHeader() {
            return new JTableHeader(columnModel) {
                public String getToolTipText(MouseEvent e) {
                    Point p = e.getPoint();
                    // Index is -1 when the mouse is past the last column.
                    int index = columnModel.getColumnIndexAtX(p.x);
                    if(index < 0) {
                        return null;
                    }
                    int realIndex = columnModel.getColumn(index).getModelIndex();
                    // Model column 0 is the label column and has no node behind it.
                    if(realIndex <= 0) {
                        return null; // bail if no tool tip desired
                    }
                    ColumnHeadNode chn = (ColumnHeadNode)tm.getColumnIdentifiers().get(realIndex);
                    // The node is looked up afresh each time, so a path that no longer resolves
                    // just gives no tooltip.
                    DefaultMutableTreeNode node = GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode) gobuFrame.jTreeLeft.getModel().getRoot(), chn.pathString);
                    if(node == null) {
                        return null;
                    }
                    GoNode tn = (GoNode) node.getUserObject();
                    String toolTipStr = "";
                    // Walks up to the root, putting each term name in front; the root's own name
                    // is left out. For root, A, B with the mouse on B, the result is
                    // <html>A<br>B<br>double-click to goto</html>.
                    while(!node.isRoot()) {
                        toolTipStr = tn.termName + "<br>" + toolTipStr;
                        node = (DefaultMutableTreeNode) node.getParent();
                        tn = (GoNode) node.getUserObject();

                    }
                    toolTipStr = "<html>" + toolTipStr + "double-click to goto</html>";
                    return toolTipStr;
                }
            };
        }
    };
    /**
     * Owner frame whose left tree is searched for nodes and whose help frame is shown; it is set
     * once in the constructor.
     */
    private GobuFrame gobuFrame;
    /**
     * Read by createChart to choose the chart kind; pie is selected at start.
     */
    JRadioButton pieChartButton = new JRadioButton("Pie chart");
    JRadioButton barChartButton = new JRadioButton("Bar chart");
    private JFreeChart chart;
    private ChartPanel chartPanel;
    /**
     * Separate choosers, so the table and figure dialogs each keep their own last directory and
     * filter.
     */
    private final JFileChooser fcTable = new JFileChooser(GlobalSetting.currentDir);
    private final FileFilter excelFilter = FileUtilMisc.simpleFileFilter(
            "xls", "Excel files");
    private final JFileChooser fcFig = new JFileChooser(GlobalSetting.currentDir);
    private FileFilter jpgFilter = FileUtilMisc.simpleFileFilter("jpg",
            "JPEG files");
    /**
     * Lets the anonymous listeners pass this window as the dialog parent.
     */
    private JFrame thisFrame = this;

    /**
     * Constructor.
     *
     * @param gobuFrame GobuFrame
     */
    public GoDistChartWindow(final GobuFrame gobuFrame) {
        super("GO Distribution Chart");
        this.gobuFrame = gobuFrame;
        // Closing only hides the window, so the plugin can show it again with its columns intact.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // menu bar
        JMenuBar jmb = new JMenuBar();
        JMenu file = new JMenu("File");
        jmb.add(file);
        JMenuItem saveTable = new JMenuItem("Save table");
        JMenuItem saveFig = new JMenuItem("Save figure");
        file.add(saveTable);
        file.add(saveFig);
        JMenu help = new JMenu("Help");
        jmb.add(help);
        JMenuItem helpItem = new JMenuItem("Help");
        help.add(helpItem);
        setJMenuBar(jmb);

        // table control panel
        JPanel tableControl = new JPanel();
        tableControl.setLayout(new FlowLayout());
        JButton delColumnButton = new JButton("Delete column");
        JButton clearAllButton = new JButton("Clear list");
        tableControl.add(delColumnButton);
        tableControl.add(clearAllButton);

        // init table
        table.setColumnSelectionAllowed(true);
        // Columns keep their own widths, and with the horizontal scroll bar always on, many nodes
        // scroll sideways instead of being squeezed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Reordering is off so a header's view position stays equal to its model index, which the
        // double-click handler relies on.
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Must run before createChart below, which reads the table.
        tableSetup();

        // chart panel
        JPanel chartControl = new JPanel();
        chartControl.setLayout(new FlowLayout());
        pieChartButton.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(pieChartButton);
        group.add(barChartButton);
        chartControl.add(pieChartButton);
        chartControl.add(barChartButton);
        // Built from the table as it stands, which here has only the label column, so the chart
        // starts empty.
        chart = createChart();
        chartPanel = new ChartPanel(chart, true);

        // upper panel: chart and chart type buttons
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new BorderLayout());
        upperPanel.add(chartPanel, BorderLayout.CENTER);
        upperPanel.add(chartControl, BorderLayout.NORTH);

        // split pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, scrollPane);

        // putting all together
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(tableControl, BorderLayout.SOUTH);

        pack(); // MUST BE EXECUTED BEFORE SPLITTING PANE
        // SUCH THAT THE DIVIDER POSITION CAN BE PROPERLY PLACED
        splitPane.setDividerLocation(
                splitPane.getHeight() - 70);
        // The window shows itself on construction; the plugin's later setVisible calls bring it
        // back after it is hidden.
        setVisible(true);

        // ======== EVENT HANDLER ========
        helpItem.addActionListener(
                new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The help page path is currentDir/manualDir/pluginDir/pl006/index.html, taken
                // from the global settings.
                File pageFile = new File(new File(new File(new File(new File(GlobalSetting.currentDir), GlobalSetting.manualDir), GlobalSetting.pluginDir), "pl006"), "index.html");
                try {
                    // On a malformed URL the page is left unchanged, but the help frame is still
                    // shown.
                    gobuFrame.helpFrame.setPageWithHistory(pageFile.toURL());
                } catch (MalformedURLException e) {
                }
                gobuFrame.helpFrame.setVisible(true);
            }
        });


        //  ============  save figure  ====================
        saveFig.addActionListener(
                new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                File dataFile = null;
                fcFig.setFileFilter(jpgFilter);
                int returnVal =
                        fcFig.showSaveDialog(thisFrame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    dataFile = fcFig.getSelectedFile();
                    String filePath = dataFile.getPath();
                    // The .jpg suffix is added only when the filter rejects the chosen name, so a
                    // name it already accepts is kept as is.
                    if (!jpgFilter.accept(new File(filePath))) {
                        filePath += ".jpg";
                    }
                    dataFile = new File(filePath);
                    try {
                        // The chart panel is written as JPEG; an I/O failure is reported on stderr
                        // and in a dialog.
                        GraphicsMisc.savePanel(chartPanel, dataFile, "jpeg");
                    } catch (IOException ioe) {
                        System.err.println("IOException: " + ioe.getMessage());
                        JOptionPane.showMessageDialog(thisFrame, ioe.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    return;
                }
            }
        });

        //  ============  save table  ====================
        saveTable.addActionListener(
                new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                File dataFile = null;
                fcTable.setFileFilter(excelFilter);
                int returnVal =
                        fcTable.showSaveDialog(thisFrame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    dataFile = fcTable.getSelectedFile();
                    String filePath = dataFile.getPath();
                    // If the user switched the chooser to another filter, the name is used
                    // unchanged, without the .xls suffix.
                    if (fcTable.getFileFilter().equals(excelFilter)) {
                        if (!excelFilter.accept(new File(filePath))) {
                            filePath += ".xls";
                        }
                    }
                    // Writes tab-separated text: a header line of column names, then the single
                    // count row, with a tab after every cell including the last. For example,
                    // nodes A and B give "UserNode\tA\tB\t" and then "count\t3\t5\t".
                    try (FileWriter fw = new FileWriter(filePath)) {
                        // write header
                        for (int j = 0; j < tm.getColumnCount(); j++) {
                            fw.write(tm.getColumnName(j) + "\t");
                        }
                        fw.write("\n");
                        // write data
                        for (int i = 0; i < tm.getRowCount(); i++) {
                            for (int j = 0; j < tm.getColumnCount(); j++) {
                                fw.write(tm.getValueAt(i, j) + "\t");
                            }
                            fw.write("\n");
                        }
                    } catch (IOException ioe) {
                        System.err.println("IOException: " + ioe.getMessage());
                        JOptionPane.showMessageDialog(thisFrame, ioe.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    return;
                }
            }
        });


        //  ============  change chart  ====================
        pieChartButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both buttons rebuild the chart; createChart reads which button is now selected.
                changeChart();
            }
        });
        barChartButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                changeChart();
            }
        });



        // =======  Goto the tree  ==========================
        table.getTableHeader().addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // Only double-clicks move the tree selection; single clicks keep their normal
                // header behaviour.
                if (e.getClickCount() != 2) {
                    return;
                }
                JTableHeader header = table.getTableHeader();
                TableColumnModel columns = header.getColumnModel();
                if (!columns.getColumnSelectionAllowed()) {
                    return;
                }
                int column = header.columnAtPoint(e.getPoint());
                // Column 0 is the label column, and -1 means the click missed every column.
                if (column < 1) {
                    return;
                }
                // The view index is used directly as the identifier index, which holds because
                // reordering is off and deletion keeps model indices packed.
                ColumnHeadNode chn = (ColumnHeadNode) tm.getColumnIdentifiers().get(column);
                DefaultMutableTreeNode node = GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode) gobuFrame.jTreeLeft.getModel().getRoot(), chn.pathString);
                if (node != null) {
                    // Selects the node in the left tree and scrolls to it; if the path no longer
                    // resolves, nothing happens.
                    gobuFrame.jTreeLeft.setSelectionPath(new TreePath(node.getPath()));
                    gobuFrame.jTreeLeft.scrollPathToVisible(new TreePath(node.getPath()));
                }
            }
        });

        // =======  Clear all  ==========================
        clearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A count of 1 keeps only the label column and its count row, dropping every node
                // column.
                tm.setColumnCount(1);
                changeChart();
                table.updateUI();
            }
        });

        // =======  Delete a column  ==========================        
        delColumnButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = table.getSelectedColumn();
                // The current setting is saved so it can be restored once the column is gone.
                boolean autoCreateColumnsFromModel = table.getAutoCreateColumnsFromModel();
                if (index < 1) {
                    return;
                }
                // Turned off so that setDataVector and the structure event inside
                // removeColumnAndData do not rebuild every TableColumn from the model; the
                // remaining columns keep their widths and only their model indices shift.
                table.setAutoCreateColumnsFromModel(false);
                removeColumnAndData(table, index);
                table.setAutoCreateColumnsFromModel(autoCreateColumnsFromModel);
                // The chart is rebuilt from the remaining columns.
                changeChart();
            }
        });
    }

    /**
     * Create a chart.
     * @return JFreeChart
     */
    private JFreeChart createChart() {
        JFreeChart chart;
        // Bar chart: one series with an empty key and one category per node column, with the value
        // taken from row 0.
        if (barChartButton.isSelected()) {
            DefaultCategoryDataset dataset = new DefaultCategoryDataset();
            for (int i = 1; i < tm.getColumnCount(); i++) {
                // Each count cell holds an Integer put there by append or setNumbers; the loop
                // starts at 1 to skip the label column.
                int number = ((Integer) tm.getValueAt(0, i)).intValue();
                dataset.addValue(
                        number,
                        "", ((ColumnHeadNode) tm.getColumnIdentifiers().get(i)));
            }
            chart = ChartFactory.createBarChart(null,
                    null,
                    "count", // valueAxisLabel
                    dataset,
                    PlotOrientation.VERTICAL,
                    false, // legend?
                    true, // tooltips?
                    false); // URLs?
            CategoryPlot plot = chart.getCategoryPlot();
            // Category labels are tilted 45 degrees down so long term names do not overlap.
            plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
        } else if (pieChartButton.isSelected()) {
            DefaultPieDataset dataset = new DefaultPieDataset();
            for (int i = 1; i < tm.getColumnCount(); i++) {
                int number = ((Integer) tm.getValueAt(0, i)).intValue();
                // Slices are keyed by the ColumnHeadNode itself, which is why it must be
                // Comparable; its toString gives the slice label.
                dataset.setValue(
                        (ColumnHeadNode) tm.getColumnIdentifiers().get(i), number);
            }
            chart = ChartFactory.createPieChart(null,
                    dataset,
                    true, // legend?
                    false, // tooltips?
                    false);
        } else {
            // Reached only if neither radio button is selected.
            chart = null;
        }
        return chart;
    }

    /**
     * Removes the column at a view index from the column model, the identifier vector and every
     * data row, then shifts down the model index of each later column. For example, with model
     * columns 0 to 3, deleting column 2 turns the column that pointed at 3 into one pointing at 2.
     */
    private static void removeColumnAndData(JTable aTable, int vColIndex) {

        MyDefaultTableModel model = (MyDefaultTableModel) aTable.getModel();
        TableColumn col = aTable.getColumnModel().getColumn(vColIndex);
        int columnModelIndex = col.getModelIndex();
        // Both vectors are the model's own, so removing elements edits the model in place before
        // setDataVector reinstalls them.
        Vector data = model.getDataVector();
        Vector colIds = model.getColumnIdentifiers();

        // Remove the column from the table
        aTable.removeColumn(col);

        // Remove the column header from the table model
        colIds.removeElementAt(columnModelIndex);

        // Remove the column data
        for (int r = 0; r < data.size(); r++) {
            Vector row = (Vector) data.get(r);
            row.removeElementAt(columnModelIndex);
        }
        model.setDataVector(data, colIds);

        // Correct the model indices in the TableColumn objects
        // by decrementing those indices that follow the deleted column
        Enumeration enumeration = aTable.getColumnModel().getColumns();
        for (; enumeration.hasMoreElements();) {
            TableColumn c = (TableColumn) enumeration.nextElement();
            // The deleted column is already out of the column model, so only columns after it
            // match here.
            if (c.getModelIndex() >= columnModelIndex) {
                c.setModelIndex(c.getModelIndex() - 1);
            }
        }
        // Tells listeners the structure changed once the indices are corrected.
        model.fireTableStructureChanged();
    }

    /**
     * Set up the table.
     */
    private void tableSetup() {
        // Starts from empty: one column titled UserNode whose single cell is count, which also
        // makes the model one row long.
        Object[] nameList = {"count"};
        tm.setColumnCount(0);
        tm.setRowCount(0);
        tm.addColumn("UserNode", nameList);
        table.updateUI();
    }

    /**
     * Append a new column.
     */
    public void append(ColumnHeadNode chn) {
        // The count starts at 0 until setNumbers fills it from the tree; adding the same node
        // twice gives two columns.
        Object[] numberList = {new Integer(0)};
        tm.addColumn(chn, numberList);
        table.updateUI();
    }

    /**
     * Refresh the counts from the GO tree and redraw the chart.
     */
    void setNumbers() {
        // Starts at 1 so the label column is skipped.
        for (int i = 1; i < tm.getColumnCount(); i++) {
            ColumnHeadNode chn = (ColumnHeadNode) tm.getColumnIdentifiers().get(i);
            // find chn from the tree
            DefaultMutableTreeNode node = GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode) gobuFrame.jTreeLeft.getModel().getRoot(), chn.pathString);
            Number n;
            // A node no longer found at its path string counts as 0, and its column is kept.
            if (node != null) {
                GoNode tn = (GoNode) node.getUserObject();
                // The count is the size of the GoNode's rp set.
                n = new Integer(tn.rpSetSize());
            } else {
                n = new Integer(0);
            }
            tm.setValueAt(n, 0, i);
        }
        changeChart();
        table.updateUI();
    }

    /**
     * Builds a new chart from the table and radio buttons and swaps it into the existing panel.
     */
    private void changeChart() {
        chart = createChart();
        chartPanel.setChart(chart);
        chartPanel.updateUI();
    }
}
