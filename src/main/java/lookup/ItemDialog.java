/*
 * Builds the SQL for an item lookup over active items, with code, group, description and specs
 * columns and, when a site is given, a computed on-hand Qty column for that site. Both
 * constructors only assemble query text in the inherited query and its bound values in parameters;
 * nothing runs until the caller invokes loadData on the inherited dialog, which executes the query
 * and then calls format here. Setting entityClass to Item makes the inherited filter match search
 * terms against each column as regular expressions, and being an ItemDialog keeps the stock card
 * and image buttons visible.
 */
package lookup;

import entity.Item;

import form.BaseForm;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;

public class ItemDialog extends LookupDialog {

    /**
     * Creates new form ItemDialog
     */
    public ItemDialog(BaseForm parent, String filter, EntityManager entityManager) {
        // Passing a null site drops the Qty column and every stock subquery, leaving a plain list
        // of active items.
        this(parent, null, filter, entityManager);
    }

    public ItemDialog(BaseForm parent, String site, String filter, EntityManager entityManager) {
        super(parent, entityManager);
        // Stored for format and for the inherited stock card button, which opens its dialog for
        // this site.
        this.site = site;

        // Multiselect makes returnValue also collect every row whose check box column is ticked,
        // not just the highlighted ones.
        bMultiselect = true;

        setTitle("Item List");

        query.append("SELECT main.ItemCode 'Code' ");
        query.append(",ItemGroupDesc 'Group' ");
        query.append(",ItemSpecs 'Description' ");
        query.append(",ItemDesc 'Specs' ");
        // Qty is receipts minus withdrawals minus open sales order balances plus net transfers,
        // each term an IFNULL(..., 0) scalar subquery so an item with no rows adds 0. Quantities
        // recorded in another unit are divided by that unit's itemunit Conversion, or by 1 when no
        // row exists: 24 received in a unit with Conversion 12 counts as 2.
        if (site != null) {
            query.append("   ,IFNULL((SELECT SUM((ReceivedQuantity - IFNULL(ReturnQuantity, 0)) / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = receiving.ItemCode AND UnitOfMeasureCode = ReceivingUnit LIMIT 1), 1)) ");
            query.append("     FROM receiving ");
            query.append("    WHERE receiving.ItemCode = main.ItemCode ");
            query.append("      AND ReceivingSite = ?), 0) ");
            // Placeholders are bound in the order they appear in the text, so each parameters.add
            // must follow the append holding its ?; with a site the list ends up holding twelve
            // copies of it.
            parameters.add(site);
            
            // Receipts of an item listed as Item1 in itemitem also count toward its Item2, scaled
            // by itemitem.Quantity: receiving 3 of Item1 with Quantity 4 and no unit conversion
            // adds 12 to Item2.
            query.append("  + IFNULL((SELECT SUM((ReceivedQuantity - IFNULL(ReturnQuantity, 0)) * itemitem.Quantity / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = receiving.ItemCode AND UnitOfMeasureCode = ReceivingUnit LIMIT 1), 1)) ");
            query.append("     FROM receiving ");
            query.append("     JOIN itemitem ");
            query.append("       ON Item1 = receiving.ItemCode ");
            query.append("    WHERE Item2 = main.ItemCode ");
            query.append("      AND ReceivingSite = ?), 0) ");
            parameters.add(site);
            
            query.append("  - IFNULL((SELECT SUM((ReleasedQuantity - IFNULL(ReturnQuantity, 0)) / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = withdrawal.ItemCode AND UnitOfMeasureCode = Unit LIMIT 1), 1)) ");
            query.append("     FROM withdrawal ");
            query.append("     JOIN withdrawalsummary ");
            query.append("       ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
            query.append("    WHERE withdrawal.ItemCode = main.ItemCode ");
            // Withdrawals with TypeCode QT are left out of the deduction.
            query.append("      AND SiteCodeDetail = ? AND TypeCode <> 'QT'), 0) ");
            parameters.add(site);
            
            query.append("  - IFNULL((SELECT SUM((ReleasedQuantity - IFNULL(ReturnQuantity, 0)) * itemitem.Quantity / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = withdrawal.ItemCode AND UnitOfMeasureCode = Unit LIMIT 1), 1)) ");
            query.append("     FROM withdrawal ");
            query.append("     JOIN withdrawalsummary ");
            query.append("       ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
            query.append("     JOIN itemitem ");
            query.append("       ON Item1 = withdrawal.ItemCode ");
            query.append("    WHERE Item2 = main.ItemCode ");
            query.append("      AND SiteCodeDetail = ? AND TypeCode <> 'QT'), 0) ");
            parameters.add(site);
            
            // check SalesOrder
            query.append("  - IFNULL((SELECT SUM((OrderQuantity - ReceivedQuantity)) ");
            query.append("     FROM salesorder ");
            query.append("     JOIN salesordersummary ");
            query.append("       ON salesordersummary.SalesOrderNo = salesorder.SalesOrderNo ");
            query.append("    WHERE salesorder.ItemCode = main.ItemCode ");
            query.append("      AND SiteCode = ?), 0) ");
            parameters.add(site);
            
            query.append("  - IFNULL((SELECT SUM((OrderQuantity - ReceivedQuantity) * itemitem.Quantity) ");
            query.append("     FROM salesorder ");
            query.append("     JOIN salesordersummary ");
            query.append("       ON salesordersummary.SalesOrderNo = salesorder.SalesOrderNo ");
            query.append("     JOIN itemitem ");
            query.append("       ON Item1 = salesorder.ItemCode ");
            query.append("    WHERE Item2 = main.ItemCode ");
            query.append("      AND SiteCode = ?), 0) ");
            parameters.add(site);
            
            // The CASE placeholder comes before the two in WHERE, so its value is added right
            // here: a transfer of 5 out of this site (SiteCode1) counts -5, one into it
            // (SiteCode2) counts +5.
            query.append("  + IFNULL((SELECT SUM(transfer.Quantity / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = transfer.ItemCode AND UnitOfMeasureCode = TransferUnit LIMIT 1), 1) * CASE WHEN SiteCode1 = ? THEN -1 ELSE 1 END) ");
            parameters.add(site);
            query.append("     FROM transfer ");
            query.append("     JOIN transfersummary ");
            query.append("       ON transfersummary.TransferNo = transfer.TransferNo ");
            query.append("    WHERE transfer.ItemCode = main.ItemCode ");
            query.append("      AND (SiteCode1 = ? OR SiteCode2 = ?)), 0) ");
            parameters.add(site);
            parameters.add(site);
            query.append("  + IFNULL((SELECT SUM(transfer.Quantity * itemitem.Quantity / IFNULL((SELECT itemunit.Conversion FROM itemunit WHERE ItemCode = transfer.ItemCode AND UnitOfMeasureCode = TransferUnit LIMIT 1), 1) * CASE WHEN SiteCode1 = ? THEN -1 ELSE 1 END) ");
            parameters.add(site);
            query.append("     FROM transfer ");
            query.append("     JOIN transfersummary ");
            query.append("       ON transfersummary.TransferNo = transfer.TransferNo ");
            query.append("     JOIN itemitem ");
            query.append("       ON Item1 = transfer.ItemCode ");
            query.append("    WHERE Item2 = main.ItemCode ");
            query.append("      AND (SiteCode1 = ? OR SiteCode2 = ?)), 0) AS 'Qty' ");
            parameters.add(site);
            parameters.add(site);
        }
        query.append("FROM item AS main ");
        query.append("JOIN itemgroup ");
        query.append("ON itemgroup.ItemGroupCode = main.ItemGroupCode ");
        query.append("WHERE main.Status = 'A' ");
        // The filter is raw SQL appended after the Status condition with no bound values, so it
        // must continue the WHERE clause and end with a space before GROUP BY or ORDER BY.
        if (filter != null) query.append(filter);
        if (site != null) {
            query.append("GROUP BY main.ItemCode ");
        }
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        entityClass = Item.class;
        // Prints the assembled SQL to standard output; loadData prints it again when it runs.
        System.out.print(query);
    }

    /**
     * Widens the Description column; with a site, the Qty column shows as an amount.
     */
    @Override
    protected void format() {
        // Indices follow the SELECT order: 0 Code, 1 Group, 2 Description, 3 Specs, and 4 Qty only
        // when a site was given, so the renderer call is guarded by the same site check.
        table.getColumnModel().getColumn(2).setPreferredWidth(300);
        if (site != null) table.getColumnModel().getColumn(4).setCellRenderer(new AmountRenderer());
    }
}
