/*
 * Lists tree nodes as table columns with one count row, and draws those counts as a pie or bar
 * chart. Columns are added by append and their counts filled by setNumbers, which finds each
 * column's pathString in the main frame's jTreeMid and reads the node's getRpCnt. The table model
 * tm is the single source for both the table and the chart, and each change to columns or counts
 * ends in changeChart, which rebuilds the chart from row 0. Header tooltips and double-clicks
 * resolve the same pathString to show or select the node, and the File menu exports the table as
 * tab-separated text or the chart as a JPEG.
 */
package bio301.plugins.gobuplugins.charts;

import bio301.fileutil.FileUtilMisc;
import bio301.goutil.gobu.GlobalSetting;
import bio301.goutil.gobu.GobuFrame;
import bio301.goutil.gobu.GobuTreeUtility;
import bio301.goutil.gobu.UserNode;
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

//クラスUserDistChartWindow
class UserDistChartWindow extends JFrame{
    /**
     * Column 0 is the label column "UserNode" with row 0 holding "count"; each later column is
     * identified by a ColumnHeadNode and holds its Integer count in row 0.
     */
    private MyDefaultTableModel tm = new MyDefaultTableModel();
    /**
     * Custom header so that hovering over a column shows the tree path of its node.
     */
    private JTable table = new JTable(tm){
	protected JTableHeader createDefaultTableHeader(){
	    return new JTableHeader(columnModel){
		//ツールチップhtml文の作成
		public String getToolTipText(MouseEvent e){
		    Point p = e.getPoint();
		    // Gives -1 when the pointer is past the last column, which yields no tooltip.
		    int index = columnModel.getColumnIndexAtX(p.x);
		    if (index < 0){
			return null;
		    } else {
			// View index is mapped to the model index; model index 0 is the label column and gets
			// no tooltip.
			int realIndex = columnModel.getColumn(index).getModelIndex();
			if (realIndex <= 0){return null;}
			ColumnHeadNode chn =
			    (ColumnHeadNode) tm.getColumnIdentifiers().get(realIndex);
			DefaultMutableTreeNode node =
			    GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode)gobuFrame.jTreeMid.getModel().getRoot(),chn.pathString);
			// No tooltip when no node in the current tree matches the stored path.
			if (node == null){return null;}
			UserNode userNode =
			    (UserNode) node.getUserObject();
			String toolTipStr = "";
			// Walks up to the root, prepending each name, so a path root>A>B gives "A<br>B<br>";
			// the root's own name is left out.
			while (!(node.isRoot())){
			    toolTipStr = userNode.getNodeName() + "<br>" +
				toolTipStr;
			    node = (DefaultMutableTreeNode) node.getParent();
			    userNode = (UserNode) node.getUserObject();
			}
			// The html wrapper makes the <br> tags render as line breaks.
			toolTipStr = "<html>" + toolTipStr + "double-click to goto</html>";
			return toolTipStr;
		    }
		}
	    };
	}
    } ;
    private GobuFrame gobuFrame;
    JRadioButton pieChartButton = new JRadioButton("Pie chart");
    JRadioButton barChartButton = new JRadioButton("Bar chart");
    private JFreeChart chart;
    private ChartPanel chartPanel;
    //ファイルダイアログ
    private final JFileChooser fcTable = new JFileChooser(GlobalSetting.currentDir);
    private final FileFilter excelFilter = FileUtilMisc.simpleFileFilter("xls","Excel files");
    private final JFileChooser fcFig = new JFileChooser(GlobalSetting.currentDir);
    private FileFilter jpgFilter = FileUtilMisc.simpleFileFilter("jpg","JPEG files");
    //クラスフィールドキーワード"this"の代用
    private JFrame thisFrame = this;

    public UserDistChartWindow(final GobuFrame gobuFrame){
	super("Data Distribution Chart");
	this.gobuFrame = gobuFrame;
	//ウィンドウクローズ時は非表示にするのみ
	setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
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

	JPanel tableControl = new JPanel();
	tableControl.setLayout(new FlowLayout());
        final JButton delColumnButton = new JButton("Delete column");
        JButton clearAllButton = new JButton("Clear list");
        tableControl.add(delColumnButton);
        tableControl.add(clearAllButton);
	//テーブルセットアップ
	table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Reordering stays off so a view column index equals its model index; the double-click
        // handler uses the view index directly as an identifier index.
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	// Leaves only the label column, so the first chart has no data.
	tableSetup();

	//チャートセットアップ
	JPanel chartControl = new JPanel();
	chartControl.setLayout(new FlowLayout());
	pieChartButton.setSelected(true);
	ButtonGroup group = new ButtonGroup();
	group.add(pieChartButton);
	group.add(barChartButton);
	chartControl.add(pieChartButton);
	chartControl.add(barChartButton);
	// The pie button is already selected, so the first chart is a pie chart.
	chart = createChart();
	chartPanel = new ChartPanel(chart, true);
	JPanel upperPanel = new JPanel();
	upperPanel.setLayout(new BorderLayout());
	upperPanel.add(chartPanel,BorderLayout.CENTER);
	upperPanel.add(chartControl,BorderLayout.NORTH);

	//全体パネル
	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, scrollPane);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(splitPane,BorderLayout.CENTER);
	getContentPane().add(tableControl,BorderLayout.SOUTH);
	pack();
	// pack must run first so the split pane has a height; the divider then sits 70 pixels above
	// its bottom, giving the table a short strip.
	splitPane.setDividerLocation(splitPane.getHeight() - 70);
	//ウィンドウを表示する
	setVisible(true);

	//イベントハンドラ設定
	//ヘルプ
	helpItem.addActionListener
	    ( new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent){
			// Builds currentDir/manualDir/pluginDir/pl005/index.html.
			File pageFile = new File(new File(new File(new File(new File(GlobalSetting.currentDir),
				        GlobalSetting.manualDir),GlobalSetting.pluginDir),
				   "pl005"),
				"index.html");
			try {
			    gobuFrame.helpFrame.setPageWithHistory(pageFile.toURL());
			} catch (MalformedURLException ex){}
			gobuFrame.helpFrame.setVisible(true);
		    }
		}
	      );
	//イメージ保存
	saveFig.addActionListener
	    (new ActionListener(){
		    public void actionPerformed(ActionEvent actionEvent){
			File dataFile = null;
			fcFig.setFileFilter(jpgFilter);
			int returnVal = fcFig.showSaveDialog(thisFrame);
			if(returnVal == JFileChooser.APPROVE_OPTION){
			    dataFile = fcFig.getSelectedFile();
			    String filePath = dataFile.getPath();
			    // A name the JPEG filter rejects gets ".jpg" appended, so "dist" is saved as
			    // "dist.jpg".
			    if (!(jpgFilter.accept(new File(filePath)))){
				filePath = filePath + ".jpg";
			    }
			    dataFile = new File(filePath);
			    try {
				GraphicsMisc.savePanel(chartPanel, dataFile, "jpeg");
			    }catch (IOException ex){
				System.err.println("IOException: " + ex.getMessage());
				JOptionPane.showMessageDialog(thisFrame, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
			    }
			}
		    }
		}
	     );
	//テーブル保存
	saveTable.addActionListener
	    (new ActionListener(){
		    public void actionPerformed(ActionEvent actionEvent){
			File dataFile = null;
			fcTable.setFileFilter(excelFilter);
			int returnVal = fcTable.showSaveDialog(thisFrame);
			if(returnVal == JFileChooser.APPROVE_OPTION){
			    dataFile = fcTable.getSelectedFile();
			    String filePath = dataFile.getPath();
			    // The extension is added only while the Excel filter is still the chosen one; with
			    // another filter the name is kept as typed.
			    if (fcTable.getFileFilter().equals(excelFilter)){
				if (!(excelFilter.accept(new File(filePath)))){
				    filePath = filePath + ".xls";
				}
			    }
			    // Writes tab-separated text: a header row of column names and then the rows, each
			    // cell followed by a tab (including the last) and each row ended by a newline. The
			    // writer is closed by try-with-resources.
			    try (FileWriter fw = new FileWriter(filePath)) {
				int j = 0;
				for (j = 0; j < tm.getColumnCount(); j++){
				    fw.write(tm.getColumnName(j) + "\t");
				}
				fw.write("\n");
				for (int i = 0; i < tm.getRowCount(); i++){
				    for (j = 0; j < tm.getColumnCount(); j++){
					fw.write(tm.getValueAt(i,j) + "\t");
				    }
				    fw.write("\n");
				}
			    }catch (IOException ex){
				System.err.println("IOException: " + ex.getMessage());
				JOptionPane.showMessageDialog(thisFrame, ex.getMessage(), "IOException", JOptionPane.ERROR_MESSAGE);
			    }
			}
		    }
		}
	     );
	//パイチャート選択
	pieChartButton.addActionListener
	    (new ActionListener(){
		    public void actionPerformed(ActionEvent actionEvent){
			// Both radio buttons rebuild the chart; createChart reads which one is selected.
			changeChart();
	    }
		}
	     );
	//バーチャート選択
	barChartButton.addActionListener
	    (new ActionListener(){
		    public void actionPerformed(ActionEvent actionEvent){
			changeChart();
		    }
		}
	     );
	//ナビゲーション用マウスリスナー
	table.getTableHeader().addMouseListener
	    (new MouseAdapter(){
		    //double-click
		    public void mouseClicked(MouseEvent e){
			if (e.getClickCount() == 2){
			    JTableHeader header = table.getTableHeader();
			    TableColumnModel columns = header.getColumnModel();
			    // Header navigation works only while column selection is enabled.
			    if ( columns.getColumnSelectionAllowed() == false){
				return;
			    }
			    int column = header.columnAtPoint(e.getPoint());
			    // Rejects -1 (outside any column) and 0 (the label column).
			    if (column < 1){return;}
			    ColumnHeadNode chn =
				(ColumnHeadNode) tm.getColumnIdentifiers().get(column);
			    DefaultMutableTreeNode node =
				GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode)gobuFrame.jTreeMid.getModel().getRoot(),chn.pathString);
			    //該当ノード復元
			    if (node != null){
				// Selects the matching node in the main tree and scrolls it into view.
				gobuFrame.jTreeMid.setSelectionPath
				    (new TreePath(node.getPath()));
				gobuFrame.jTreeMid.scrollPathToVisible
				    (new TreePath(node.getPath()));
			    }
			}
		    }
		}
	     );
	//ボタンリスナー
	//テーブルvectorの初期化
	clearAllButton.addActionListener
	    (new ActionListener() {
        	public void actionPerformed(ActionEvent actionEvent) {
		    // Drops every data column but keeps the single "count" row, then redraws an empty
		    // chart.
		    tm.setColumnCount(1);
		    changeChart();
		    table.updateUI();
        	}
    	    }
	     );
	//カラム削除
	delColumnButton.addActionListener
	    (new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent){
			int index = table.getSelectedColumn();
			// The current flag is saved and restored, and auto-creation is off during removal so
			// the model's structure events do not rebuild the view columns that
			// removeColumnAndData fixes by hand.
			boolean autoCreateColumnsFromModel = table.getAutoCreateColumnsFromModel();
			// -1 means no column is selected and 0 is the label column; neither is deleted.
			if (index < 1){return;}
			table.setAutoCreateColumnsFromModel(false);
			removeColumnAndData(table, index);
			table.setAutoCreateColumnsFromModel(autoCreateColumnsFromModel);
			changeChart();
		    }
		}
	     );
    }

    //以下プライベートメソッド
    //チャート描画
    private JFreeChart createChart(){
	JFreeChart chart;
	// Bar chart: a single series with an empty key, one category per ColumnHeadNode, with its
	// label taken from the node object.
	if (barChartButton.isSelected()){
	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	    for (int i = 1;i < tm.getColumnCount();i++){
		// Row 0 must hold Integer values, which append and setNumbers both store.
		int number = ((Integer) tm.getValueAt(0,i)).intValue();
		dataset.addValue(number,"",(ColumnHeadNode) tm.getColumnIdentifiers().get(i));
	    }
	    chart = ChartFactory.createBarChart(
		null, null, "count", dataset,
		PlotOrientation.VERTICAL, false, true, false
		//タイトル，X軸，Y軸，データセット，horizontal or vertical,凡例？，tooltip？,URL？
	    );
	    CategoryPlot plot = (CategoryPlot) chart.getPlot();
	    // Category labels are rotated 45 degrees so long node names fit under the bars.
	    plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
	} else if (pieChartButton.isSelected()){
	    DefaultPieDataset dataset = new DefaultPieDataset();
	    for (int i = 1;i < tm.getColumnCount();i++){
		int number = ((Integer) tm.getValueAt(0,i)).intValue();
		// Each ColumnHeadNode becomes a slice sized by its count; the chart has a legend but no
		// tooltips.
		dataset.setValue((ColumnHeadNode) tm.getColumnIdentifiers().get(i),number);
	    }
	    chart = ChartFactory.createPieChart(
		null, dataset, true, false, false
		// タイトル，データセット,凡例？,tooltip？,URL？
	    );
	} else {
	    chart = null;
	}
	return chart;
    }
    //テーブルカラム削除
    @SuppressWarnings("unchecked")
    private static void removeColumnAndData(JTable aTable, int vColIndex){
	MyDefaultTableModel model = (MyDefaultTableModel) aTable.getModel();     //get data model for table
	// vColIndex is a view index; the model index from its TableColumn decides which data to
	// remove.
	TableColumn col = aTable.getColumnModel().getColumn(vColIndex);          // your view column, converted
	int columnModelIndex = col.getModelIndex();                                 // model column - use this to remove data
	Vector data = model.getDataVector();                                        // remove the data for the column
	Vector colIds = model.getColumnIdentifiers();
	// The view column is removed first, while its TableColumn is still valid.
	aTable.removeColumn(col);                                                   // remove the column from view
	// Removing the identifier and the same cell from every row keeps identifiers and row data
	// aligned.
	colIds.removeElementAt(columnModelIndex);                                   // remove the column header
	for(int r=0; r<data.size(); r++) {                                          // remove datafor column
	    Vector row = (Vector)data.get(r);
	    row.removeElementAt( columnModelIndex);
	}
	// Re-sets the model with the trimmed vectors so its column count matches.
	model.setDataVector( data, colIds);
	                                                                            // correct the model indices in the TableColumn objects by decrementing those following the deleted column
	Enumeration enumeration = aTable.getColumnModel().getColumns();
	while (enumeration.hasMoreElements()){
	    TableColumn c = (TableColumn)enumeration.nextElement();
	    // Later view columns still point at old model indices; for example, after deleting model
	    // column 2 of 4, the column that pointed at 3 now points at 2.
	    if (c.getModelIndex() >= columnModelIndex){
		c.setModelIndex(c.getModelIndex() - 1);
	    }
	}
	// Tells listeners that the column structure has changed.
	model.fireTableStructureChanged();
    }
    //テーブルセットアップ共通ルーチン
    private void tableSetup(){
	Object[] nameList = {"count"};
	// Clearing rows and columns first means addColumn with one value creates the single row,
	// giving "count" in row 0.
	tm.setColumnCount(0);tm.setRowCount(0);
	tm.addColumn("UserNode",nameList);
	table.updateUI();
    }

    //カラム追加
    public void append(ColumnHeadNode chn){
	// A new column starts with a count of 0 until setNumbers fills it in.
	Object[] numberList = {new Integer(0)};
	tm.addColumn(chn,numberList);
	table.updateUI();
    }
    //カウントを計算して設定
    void setNumbers(){
	// Each data column's count is looked up again from the current tree; a path with no matching
	// node gets 0.
	for (int i = 1;i < tm.getColumnCount();i++){
	    ColumnHeadNode chn =
		(ColumnHeadNode) tm.getColumnIdentifiers().get(i);
	    DefaultMutableTreeNode node =
		GobuTreeUtility.getNodeFromPathString((DefaultMutableTreeNode)gobuFrame.jTreeMid.getModel().getRoot(),chn.pathString);
	    Number n;
	    if (node != null){
		UserNode userNode =
		    (UserNode) node.getUserObject();
		n = new Integer(userNode.getRpCnt());
	    } else {
		n = new Integer(0);
	    }
	    tm.setValueAt(n,0,i);
	}
        // The chart and table are refreshed once, after all counts are set.
        changeChart();
	table.updateUI();
    }
    //チャート設定
    private void changeChart(){
	// The chart is rebuilt from scratch with the current model and chart type, not updated in
	// place.
	chart = createChart();
	chartPanel.setChart(chart);
	chartPanel.updateUI();
    }
}
