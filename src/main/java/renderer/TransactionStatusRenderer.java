package renderer;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the transaction status 'A' as Active, and any other code as stored.
 */
public class TransactionStatusRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        super.setValue("A".equals(String.valueOf(value)) ? "Active" : value);
    }
}
