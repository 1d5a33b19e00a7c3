package control;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table that shows a result set: the columns under their labels and of their classes, the rows read
 * to the end. With multiselect a last column of check boxes lets the user tick rows.
 */
public class ResultSetTable extends JTable {

    private Class[] columnClasses = new Class[0];
    private int checkColumn = -1;
    private boolean editable;

    private final DefaultTableModel resultModel = new DefaultTableModel() {
        @Override
        public Class getColumnClass(int column) {
            return column < columnClasses.length ? columnClasses[column] : Object.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return editable || column == checkColumn;
        }
    };

    public void loadResultSet(ResultSet resultSet) {
        loadResultSet(resultSet, false, false);
    }

    /**
     * Null empties the table. With editable every cell may be edited; with multiselect a last
     * column of unticked check boxes is added.
     */
    public void loadResultSet(ResultSet resultSet, boolean editable, boolean multiselect) {
        Vector<String> names = new Vector<String>();
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        columnClasses = new Class[0];
        checkColumn = -1;
        this.editable = editable;
        if (resultSet != null) {
            try {
                ResultSetMetaData meta = resultSet.getMetaData();
                int count = meta.getColumnCount();
                columnClasses = new Class[count + (multiselect ? 1 : 0)];
                for (int i = 1; i <= count; i++) {
                    names.add(meta.getColumnLabel(i));
                    try {
                        columnClasses[i - 1] = Class.forName(meta.getColumnClassName(i));
                    } catch (Exception e) {
                        columnClasses[i - 1] = Object.class;
                    }
                }
                if (multiselect) {
                    names.add("");
                    columnClasses[count] = Boolean.class;
                    checkColumn = count;
                }
                while (resultSet.next()) {
                    Vector<Object> row = new Vector<Object>();
                    for (int i = 1; i <= count; i++) {
                        row.add(resultSet.getObject(i));
                    }
                    if (multiselect) {
                        row.add(Boolean.FALSE);
                    }
                    rows.add(row);
                }
            } catch (SQLException ex) {
                javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }
        if (getModel() != resultModel) {
            if (getRowSorter() instanceof TableRowSorter) {
                ((TableRowSorter) getRowSorter()).setModel(resultModel);
            }
            setModel(resultModel);
        }
        resultModel.setDataVector(rows, names);
        if (checkColumn >= 0) {
            // the lookup's filter passes over columns named EXCLUDE
            getColumnModel().getColumn(checkColumn).setIdentifier("EXCLUDE");
            getColumnModel().getColumn(checkColumn).setMaxWidth(30);
        }
    }

    /**
     * The rows as the user sees them, filtered and in their order, under the same column names.
     */
    public TableModel getFilteredModel() {
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            names.add(getModel().getColumnName(i));
        }
        Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
        for (int i = 0; i < getRowCount(); i++) {
            Vector<Object> row = new Vector<Object>();
            for (int j = 0; j < names.size(); j++) {
                row.add(getModel().getValueAt(convertRowIndexToModel(i), j));
            }
            rows.add(row);
        }
        return new DefaultTableModel(rows, names);
    }
}
