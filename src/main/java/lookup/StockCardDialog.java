/*
 * Builds a stock card for one item at one site as a single UNION ALL query with seven branches.
 * The branches cover receivings, receiving returns, open sales orders, withdrawals, withdrawal
 * returns, transfers out and transfers in. Each row puts a quantity, converted by its unit's
 * Conversion, into either the In or the Out column, and the rows are ordered by date. format then
 * sets renderers and fills the Balance column with a running total of In minus Out, in the table's
 * row order. Every branch must list the same nine columns in the same order for the union and the
 * fixed indices in format to line up.
 */
package lookup;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.DateRenderer;
import renderer.QuantityRenderer;
import renderer.TransactionStatusRenderer;

public class StockCardDialog extends LookupDialog {

    /**
     * Stock Card dialog.
     *
     * @param parent - parent form
     * @param siteCode - site reference of the transaction
     * @param itemCode - item reference of the transaction
     * @param entityManager - manager of database transaction
     */
    public StockCardDialog(Frame parent, String siteCode, String itemCode, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Stock Card");

        // escape backslashes and quotes for the SQL literals below
        itemCode = itemCode == null ? null : escapeLiteral(itemCode);
        siteCode = siteCode == null ? null : escapeLiteral(siteCode);

        // Only this first branch names the columns. Later branches match by position, so each one
        // must give number, date, party, document, In, Out, Balance, user and status, in that
        // order.
        query.append("   SELECT receiving.ReceivingNo 'System #' ");
        query.append("         ,ActualReceivedDate 'Date' ");
        query.append("         ,SupplierName 'Supplier / Customer' ");
        query.append("         ,ReceiptNo 'Document #' ");
        // When the row's ItemCode is the Item1 of an itemitem pair, the quantity is multiplied by
        // itemitem.Quantity; otherwise the factor is 1. The result is then divided by the
        // Conversion of the receiving unit, or by 1 when no itemunit row matches. For example, 5
        // received with a factor of 6 and a Conversion of 2 gives 15.
        query.append("         ,ReceivedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = receiving.ItemCode AND UnitOfMeasureCode = ReceivingUnit LIMIT 1),1) 'In' ");
        query.append("         ,NULL 'Out' ");
        // Balance is NULL in every branch; format computes it after the rows are loaded.
        query.append("         ,NULL 'Balance' ");
        query.append("         ,PreparedBy 'User' ");
        query.append("         ,receivingsummary.Status ");
        query.append("     FROM receiving ");
        query.append("     JOIN receivingsummary ");
        query.append("       ON receiving.ReceivingNo = receivingsummary.ReceivingNo ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        query.append("LEFT JOIN supplier ");
        query.append("       ON supplier.SupplierCode = receivingsummary.SupplierCode ");
        // This join has the condition ON 1 = 1, so each receiving row repeats once for every row
        // in system, and no column of system is selected.
        query.append("     JOIN system ");
        query.append("       ON 1 = 1 ");
        // Rows match the requested item itself, or an item whose itemitem pair has the requested
        // item as Item2. Those linked rows are scaled by the CASE factor above.
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND ReceivingSite = '").append(siteCode).append("' "); // site code of transaction.
        query.append("    UNION ALL ");
        // Receiving returns go into the In column as negative values through the * -1 factor. For
        // example, a return of 4 shows In = -4, which lowers the running balance just as an Out of
        // 4 would.
        query.append("   SELECT receivingreturn.ReturnNo ");
        query.append("         ,ReturnDate ");
        query.append("         ,SupplierName ");
        query.append("         ,receivingreturn.Remarks ");
        query.append("         ,receivingreturndetail.Quantity * -1 * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("         /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                    FROM itemunit ");
        // The conversion uses the unit of the original receiving line, reached through
        // ReceivingID, not a unit stored on the return.
        query.append("                   WHERE itemunit.ItemCode = receiving.ItemCode AND UnitOfMeasureCode = ReceivingUnit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,receivingreturn.Status ");
        query.append("     FROM receivingreturndetail ");
        query.append("     JOIN receivingreturn ");
        query.append("       ON receivingreturndetail.ReturnNo = receivingreturn.ReturnNo ");
        query.append("     JOIN receiving ");
        query.append("       ON receivingreturndetail.ReceivingID = receiving.ReceivingID ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        // This is an inner join, where the receiving branch uses a LEFT JOIN on supplier, so a
        // return is listed only when its supplier row exists.
        query.append("     JOIN supplier ");
        query.append("       ON supplier.SupplierCode = receivingreturn.SupplierCode ");
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND ReceivingSite = '").append(siteCode).append("' "); // site code of transaction.
        query.append("    UNION ALL ");
        query.append("   SELECT salesordersummary.SalesOrderNo ");
        query.append("         ,OrderDate ");
        query.append("         ,CustomerName ");
        query.append("         ,'' ");
        query.append("         ,NULL ");
        query.append("         ,(OrderQuantity - ReceivedQuantity) * CASE WHEN Item1 = item.ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = salesorder.ItemCode AND UnitOfMeasureCode = BuyUnit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,salesordersummary.Status ");
        query.append("     FROM salesorder ");
        query.append("     JOIN salesordersummary ");
        query.append("       ON salesorder.SalesOrderNo = salesordersummary.SalesOrderNo ");
        query.append("LEFT JOIN item ");
        query.append("       ON item.ItemCode = salesorder.ItemCode ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = item.ItemCode ");
        query.append("     JOIN customer ");
        query.append("       ON customer.CustomerCode = salesordersummary.CustomerCode ");
        query.append("    WHERE (item.ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND SiteCode = '").append(siteCode).append("' "); // site code of transaction.
        query.append("      AND OrderQuantity - ReceivedQuantity > 0 ");
        query.append("    UNION ALL ");
        // Withdrawals count as Out for ReleasedQuantity, converted by the withdrawal's Unit. Only
        // rows whose TypeCode is not 'DR' and whose summary Status is 'A' are included.
        query.append("   SELECT withdrawal.WithdrawalNo ");
        query.append("         ,DeliveryDate ");
        query.append("         ,CustomerName ");
        query.append("         ,DocumentNo ");
        query.append("         ,NULL ");
        query.append("         ,ReleasedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = withdrawal.ItemCode AND UnitOfMeasureCode = Unit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,withdrawalsummary.Status ");
        query.append("     FROM withdrawal ");
        query.append("     JOIN withdrawalsummary ");
        query.append("       ON withdrawal.WithdrawalNo = withdrawalsummary.WithdrawalNo ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        query.append("LEFT JOIN customer ");
        query.append("       ON customer.CustomerCode = withdrawalsummary.CustomerCode ");
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND SiteCodeDetail = '").append(siteCode).append("' "); // site code of transaction.
        query.append("      AND TypeCode <> 'DR' ");
        query.append("      AND withdrawalsummary.Status = 'A' ");
        query.append("    UNION ALL ");
        // Withdrawal returns add to In, converted by the original withdrawal's Unit, reached
        // through WithdrawalID. This branch has no Status condition, so rows of any status are
        // listed and shown by the status renderer.
        query.append("   SELECT withdrawalreturn.ReturnNo ");
        query.append("         ,ReturnDate ");
        query.append("         ,CustomerName ");
        query.append("         ,withdrawalreturn.Remarks ");
        query.append("         ,withdrawalreturndetail.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = withdrawal.ItemCode AND UnitOfMeasureCode = Unit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,withdrawalreturn.Status ");
        query.append("     FROM withdrawalreturndetail ");
        query.append("     JOIN withdrawalreturn ");
        query.append("       ON withdrawalreturndetail.ReturnNo = withdrawalreturn.ReturnNo ");
        query.append("     JOIN withdrawal ");
        query.append("       ON withdrawalreturndetail.WithdrawalID = withdrawal.WithdrawalID ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        query.append("     JOIN customer ");
        query.append("       ON customer.CustomerCode = withdrawalreturn.CustomerCode ");
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND SiteCodeDetail = '").append(siteCode).append("' "); // site code of transaction.
        query.append("    UNION ALL  ");
        // A transfer whose source, SiteCode1, is this site counts as Out. The party column shows
        // the destination site's name, joined through SiteCode2.
        query.append("   SELECT transfersummary.TransferNo ");
        query.append("         ,TransferDate ");
        query.append("         ,SiteName ");
        query.append("         ,transfersummary.Remarks ");
        query.append("         ,NULL ");
        query.append("         ,transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = transfer.ItemCode AND UnitOfMeasureCode = TransferUnit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,transfersummary.Status ");
        query.append("     FROM transfer ");
        query.append("     JOIN transfersummary ");
        query.append("       ON transfer.TransferNo = transfersummary.TransferNo ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        query.append("     JOIN site ");
        query.append("       ON site.SiteCode = SiteCode2 ");
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND SiteCode1 = '").append(siteCode).append("' "); // site code of transaction.
        query.append("    UNION ALL  ");
        // This branch reads the same transfer rows from the receiving side: SiteCode2 matches this
        // site, the quantity goes to In, and the party column names the source site.
        query.append("   SELECT transfersummary.TransferNo ");
        query.append("         ,TransferDate ");
        query.append("         ,SiteName ");
        query.append("         ,transfersummary.Remarks ");
        query.append("         ,transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          /IFNULL((SELECT DISTINCT Conversion ");
        query.append("                     FROM itemunit ");
        query.append("                    WHERE itemunit.ItemCode = transfer.ItemCode AND UnitOfMeasureCode = TransferUnit LIMIT 1),1) ");
        query.append("         ,NULL ");
        query.append("         ,NULL ");
        query.append("         ,PreparedBy ");
        query.append("         ,transfersummary.Status ");
        query.append("     FROM transfer ");
        query.append("     JOIN transfersummary ");
        query.append("       ON transfer.TransferNo = transfersummary.TransferNo ");
        query.append("LEFT JOIN itemitem ");
        query.append("       ON Item1 = ItemCode ");
        query.append("     JOIN site ");
        query.append("       ON site.SiteCode = SiteCode1 ");
        query.append("    WHERE (ItemCode = '").append(itemCode).append("' "); // item code
        query.append("       OR Item2 = '").append(itemCode).append("') ");
        query.append("      AND SiteCode2 = '").append(siteCode).append("' "); // site code of transaction.
        // ORDER BY 2 sorts the whole union by its second column, the date. Rows with equal dates
        // have no set order, and that order feeds the running balance.
        query.append(" ORDER BY 2 ");

        System.out.print(query);

    }

    /**
     * Doubles backslashes and single quotes so item and site codes stay inside their quoted
     * literals; for example, A'1 becomes A''1.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void format() {
        QuantityRenderer quantityRenderer = new QuantityRenderer();
        // These indices follow the nine union columns: 1 is the date, 4 is In, 5 is Out, 6 is
        // Balance and 8 is the status.
        table.getColumnModel().getColumn(1).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(quantityRenderer);
        table.getColumnModel().getColumn(5).setCellRenderer(quantityRenderer);
        table.getColumnModel().getColumn(6).setCellRenderer(quantityRenderer);
        table.getColumnModel().getColumn(8).setCellRenderer(new TransactionStatusRenderer());

        // Walks the rows from top to bottom, adding In, subtracting Out and writing the total into
        // Balance. Cells are parsed through toString, and null cells count as zero. For example,
        // rows with In 10, then Out 3, then In -2 get balances 10, 7 and 5. The total reflects the
        // row order at the time format runs.
        double running = 0;
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getValueAt(i, 4) != null) {
                running += Double.valueOf(table.getValueAt(i, 4).toString());
            }
            if (table.getValueAt(i, 5) != null) {
                running -= Double.valueOf(table.getValueAt(i, 5).toString());
            }
            table.setValueAt(running, i, 6);
        }
    }
}
