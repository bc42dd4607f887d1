/*
 * Exposes the model's own column identifier vector, so callers read and edit the ColumnHeadNode
 * headers in place.
 */
package bio301.plugins.gobuplugins.charts;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
class MyDefaultTableModel extends DefaultTableModel {
    public Vector getColumnIdentifiers() {
        return columnIdentifiers;
    }

}
