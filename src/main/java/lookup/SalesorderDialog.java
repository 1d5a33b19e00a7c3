/*
 * Builds a lookup of active sales order lines that still have quantity to receive. The list can be
 * narrowed by customer, by site and by an extra condition from the caller, and each row maps to a
 * Salesorder entity. The constructor fills the inherited query buffer and sets entityClass. format
 * later puts a quantity renderer on the Balance column, whose index depends on whether the
 * Customer column was selected.
 */
package lookup;

import entity.Salesorder;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.QuantityRenderer;

public class SalesorderDialog extends LookupDialog {

    /**
     * S.O (Sales Order) dialog.
     *
     * @param parent
     * @param customerCode
     * @param siteCode
     * @param filter - custom query
     * @param entityManager
     */
    public SalesorderDialog(Frame parent, String customerCode, String siteCode, String filter, EntityManager entityManager) {
        super(parent, entityManager);
        setTitle("Pending Sales Orders");

        query.append("SELECT SalesOrderID 'ID'");

        query.append(",salesorder.SalesOrderNo 'PO #' ");

        // The Customer column and the customer join below are added under the same condition,
        // because CustomerName needs that join. Selecting the column moves Balance from index 6 to
        // index 7, and format depends on that shift.
        if (customerCode == null) {
            query.append(",CustomerName 'Customer' ");
        }

        query.append(",item.ItemCode 'Code' ");
        query.append(",ItemDesc 'Description' ");
        query.append(",ItemSpecs 'Specs' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        query.append(",OrderQuantity - ReceivedQuantity 'Balance' ");

        query.append("FROM salesorder ");

        query.append("JOIN item ");
        query.append("ON item.ItemCode = salesorder.ItemCode ");

        query.append("JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");

        query.append("JOIN salesordersummary ");
        query.append("ON salesordersummary.SalesOrderNo = salesorder.SalesOrderNo ");

        // This join is added only when the Customer column was selected above; adding one without
        // the other breaks the query.
        if (customerCode == null) {
            query.append("JOIN customer ");
            query.append("ON customer.CustomerCode = salesordersummary.CustomerCode ");
        }

        query.append("JOIN site ");
        query.append("ON salesordersummary.SiteCode = site.SiteCode ");

        query.append("WHERE salesordersummary.Status = 'A' ");

        if (customerCode != null) {
            query.append("AND salesordersummary.CustomerCode = '").append(escapeLiteral(customerCode)).append("' ");
        }

        if (siteCode != null) {
            query.append("AND salesordersummary.SiteCode = '").append(escapeLiteral(siteCode)).append("' ");
        }

        // The filter text is appended as-is between the WHERE conditions and the next AND, so it
        // must begin with a connective such as AND and end with a space.
        if (filter != null) {
            query.append(filter);
        }

        // Only lines whose ordered quantity is larger than the received quantity are kept, so
        // Balance is greater than zero on every row.
        query.append("AND OrderQuantity > ReceivedQuantity ");
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        entityClass = Salesorder.class;

    }

    /**
     * Doubles each backslash and each single quote so the value stays inside its quoted SQL
     * literal; for example, O'Neil becomes O''Neil.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void format() {
        QuantityRenderer quantityRenderer = new QuantityRenderer();
        // Eight columns means the Customer column was selected, which puts Balance at index 7;
        // with seven columns it sits at index 6.
        if (table.getColumnCount() == 8) {
            table.getColumnModel().getColumn(7).setCellRenderer(quantityRenderer);
        } else {
            table.getColumnModel().getColumn(6).setCellRenderer(quantityRenderer);
        }
    }

}
