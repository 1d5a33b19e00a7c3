/*
 * Totals one item's stock per site in a single SQL statement. A derived table unions every stock
 * movement as a signed quantity with its item and site. The outer query keeps the rows for the
 * item bound to the one parameter, joins the site for its name and sums per site. Receipts and
 * withdrawal returns add. Receiving returns, withdrawals, open sales-order balances and transfers
 * out subtract, and transfers in add at the receiving site. Sites with no movement for the item
 * get no row.
 */
package lookup;

import entity.Site;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.QuantityRenderer;

/**
 * The stock of one item at each site, counted as the inventory report counts it.
 */
public class InventoryDialog extends LookupDialog {

    public InventoryDialog(Frame parent, String itemCode, String itemDesc, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Total Stocks: " + itemCode + " - " + itemDesc);

        // Each movement counts for IFNULL(Item2, ItemCode), scaled by itemitem.Quantity, and is
        // divided by the itemunit Conversion of its unit.
        query.append("   SELECT site.SiteCode 'Code' ");
        query.append("         ,SiteName 'Site' ");
        // The sum is cut toward zero rather than rounded, so 14.9 shows as 14 and -2.5 shows as
        // -2; a partial unit never counts as a whole one.
        query.append("         ,CASE WHEN SUM(temp.Quantity) > 0 THEN FLOOR(SUM(temp.Quantity)) ELSE CEIL(SUM(temp.Quantity)) END 'Quantity' ");
        query.append("     FROM ( ");
        // A receipt of a bundle item counts wholly toward its component. With the test rows, 2 BOX
        // of I3, bundled as 6 of I2, give 12 of I2 and nothing of I3. 24 PC of I2 divided by its
        // PC conversion of 12 give 2, so S1 holds 14 of I2.
        query.append("   SELECT ReceivedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        // With no itemunit row for the component and unit, the divisor is 1, as for the BOX
        // receipt above; LIMIT 1 keeps a duplicate row from making the subquery fail.
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, receiving.ItemCode) AND UnitOfMeasureCode = ReceivingUnit LIMIT 1), 1) AS Quantity ");
        query.append("         ,IFNULL(Item2, ItemCode) AS Item, ReceivingSite AS Site ");
        query.append("     FROM receiving LEFT JOIN itemitem ON Item1 = ItemCode ");
        query.append("UNION ALL ");
        query.append("   SELECT receivingreturndetail.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END * -1 ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, receiving.ItemCode) AND UnitOfMeasureCode = ReceivingUnit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, ItemCode), ReceivingSite ");
        query.append("     FROM receivingreturndetail ");
        query.append("     JOIN receiving ON receiving.ReceivingID = receivingreturndetail.ReceivingID ");
        query.append("LEFT JOIN itemitem ON Item1 = ItemCode ");
        query.append("UNION ALL ");
        query.append("   SELECT ReleasedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END * -1 ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, withdrawal.ItemCode) AND UnitOfMeasureCode = Unit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, ItemCode), SiteCodeDetail ");
        query.append("     FROM withdrawal ");
        query.append("     JOIN withdrawalsummary ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        query.append("LEFT JOIN itemitem ON Item1 = ItemCode ");
        // Only withdrawals whose summary has status A count, and those of type DR are left out.
        query.append("    WHERE TypeCode <> 'DR' AND withdrawalsummary.Status = 'A' ");
        query.append("UNION ALL ");
        // A sales order counts only the balance still to receive, OrderQuantity minus
        // ReceivedQuantity, and the WHERE drops orders already filled or over-received.
        query.append("   SELECT (OrderQuantity - ReceivedQuantity) * CASE WHEN Item1 = item.ItemCode THEN itemitem.Quantity ELSE 1 END * -1 ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, item.ItemCode) AND UnitOfMeasureCode = BuyUnit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, item.ItemCode), SiteCode ");
        query.append("     FROM salesorder ");
        query.append("     JOIN salesordersummary ON salesordersummary.SalesOrderNo = salesorder.SalesOrderNo ");
        query.append("LEFT JOIN item ON item.ItemCode = salesorder.ItemCode ");
        query.append("LEFT JOIN itemitem ON Item1 = item.ItemCode ");
        query.append("    WHERE OrderQuantity - ReceivedQuantity > 0 ");
        query.append("UNION ALL ");
        query.append("   SELECT withdrawalreturndetail.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, withdrawal.ItemCode) AND UnitOfMeasureCode = Unit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, ItemCode), SiteCodeDetail ");
        query.append("     FROM withdrawalreturndetail ");
        query.append("     JOIN withdrawal ON withdrawal.WithdrawalID = withdrawalreturndetail.WithdrawalID ");
        query.append("LEFT JOIN itemitem ON Item1 = ItemCode ");
        query.append("UNION ALL ");
        // Each transfer is read twice: once as a loss at SiteCode1 and once, below, as a gain at
        // SiteCode2, so the item's total across all sites stays the same.
        query.append("   SELECT transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END * -1 ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, transfer.ItemCode) AND UnitOfMeasureCode = TransferUnit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, ItemCode), SiteCode1 ");
        query.append("     FROM transfer ");
        query.append("     JOIN transfersummary ON transfersummary.TransferNo = transfer.TransferNo ");
        query.append("LEFT JOIN itemitem ON Item1 = ItemCode ");
        query.append("UNION ALL ");
        query.append("   SELECT transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END ");
        query.append("          / IFNULL((SELECT Conversion FROM itemunit WHERE itemunit.ItemCode = IFNULL(Item2, transfer.ItemCode) AND UnitOfMeasureCode = TransferUnit LIMIT 1), 1) ");
        query.append("         ,IFNULL(Item2, ItemCode), SiteCode2 ");
        query.append("     FROM transfer ");
        query.append("     JOIN transfersummary ON transfersummary.TransferNo = transfer.TransferNo ");
        query.append("LEFT JOIN itemitem ON Item1 = ItemCode ");
        query.append("          ) AS temp ");
        // The inner join drops any movement whose site code has no site row.
        query.append("     JOIN site ON site.SiteCode = temp.Site ");
        query.append("    WHERE temp.Item = ? ");
        query.append(" GROUP BY site.SiteCode, SiteName ");
        query.append(" ORDER BY 1 ");
        // The item code fills the one placeholder, temp.Item = ?.
        parameters.add(itemCode);

        entityClass = Site.class;
    }

    @Override
    protected void format() {
        // Column 2 is the Quantity column, shown right-aligned with up to two decimals.
        table.getColumnModel().getColumn(2).setCellRenderer(new QuantityRenderer());
    }
}
