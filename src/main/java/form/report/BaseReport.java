/*
 * Report windows pass in their table, entity manager and filter controls through the setters. The
 * button and the text field share one listener, so a click or pressing Enter in the field both
 * call performFilter. performFilter does nothing here, and a subclass overrides it to reload its
 * table. copyToClipboard reads the table given to setBaseTable, and getResultSet uses the manager
 * given to setBaseEntityManager, so both setters must run before those calls.
 */
package form.report;

import control.ResultSetTable;

import form.BaseForm;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import renderer.AmountRenderer;

/**
 * Base of the report windows: a filter button and field that load the table, and the table copied
 * to the clipboard.
 */
public class BaseReport extends BaseForm {

    protected AmountRenderer amountRenderer = new AmountRenderer();
    private ResultSetTable baseTable;
    private EntityManager baseEntityManager;

    private final ActionListener filterListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            performFilter(evt);
        }
    };

    public void setBaseTable(ResultSetTable baseTable) {
        this.baseTable = baseTable;
    }

    public void setBaseEntityManager(EntityManager baseEntityManager) {
        this.baseEntityManager = baseEntityManager;
    }

    public void setBaseFilterButton(JButton filterButton) {
        filterButton.addActionListener(filterListener);
    }

    public void setBaseFilterField(JTextField filterField) {
        filterField.addActionListener(filterListener);
    }

    /**
     * Empty hook that a report overrides to rebuild its query and reload the table when either
     * filter control fires.
     */
    protected void performFilter(ActionEvent evt) {
    }

    /**
     * Puts the rows as shown on the clipboard, header first, tab-separated.
     */
    public void copyToClipboard() {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < baseTable.getColumnCount(); j++) {
            sb.append(j > 0 ? "\t" : "").append(baseTable.getColumnName(j));
        }
        sb.append("\n");
        for (int i = 0; i < baseTable.getRowCount(); i++) {
            for (int j = 0; j < baseTable.getColumnCount(); j++) {
                // JTable.getValueAt works in view order, so the sorting, filtering and column
                // order the user sees carry into the copy; null cells become empty text.
                Object value = baseTable.getValueAt(i, j);
                sb.append(j > 0 ? "\t" : "").append(value == null ? "" : value);
            }
            sb.append("\n");
        }
        StringSelection selection = new StringSelection(sb.toString());
        // The selection is also passed as its own owner, since StringSelection implements
        // ClipboardOwner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Runs the query on the entity manager's connection, inside the caller's transaction.
     */
    public ResultSet getResultSet(String sql) {
        try {
            return baseEntityManager.unwrap(java.sql.Connection.class).createStatement().executeQuery(sql);
        } catch (SQLException ex) {
            // On a failed query the error is shown and null is returned, which
            // ResultSetTable.loadResultSet treats as an empty table.
            JOptionPane.showMessageDialog(this, ex.getMessage());
            return null;
        }
    }
}
