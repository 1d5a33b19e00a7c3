/*
 * Lists withdrawal lines for lookup, with each row mapped to a Withdrawal entity, optionally
 * narrowed by customer, site and an extra condition from the caller. Its query matches
 * WithdrawalAddDialog's except that it has no condition on undelivered balance, so fully delivered
 * lines are listed too. The isPayment argument chooses between approved lines with an unmatched
 * payment amount and lines outside the DISCOUNT item group. format applies renderers and widths by
 * fixed index over the nine selected columns.
 */
package lookup;

import entity.Withdrawal;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.AmountRenderer;
import renderer.DateRenderer;
import renderer.QuantityRenderer;

public class WithdrawalDialog extends LookupDialog {

    boolean isPayment;

    /**
     * Sales order dialog.
     *
     * @param parent
     * @param customerCode
     * @param isPayment
     * @param siteCode
     * @param filter - custom query
     * @param entityManager
     */
    public WithdrawalDialog(Frame parent, String customerCode, boolean isPayment, String siteCode, String filter, EntityManager entityManager) {
        super(parent, entityManager);
        this.isPayment = isPayment;
        setTitle("Sales Order List");

        query.append("SELECT withdrawal.WithdrawalID 'S.O ID' ");
        query.append(",withdrawal.WithdrawalNo 'S.O #' ");
        query.append(",withdrawalsummary.DeliveryDate 'Date' ");
        query.append(",ItemSpecs 'Item Name' ");
        query.append(",withdrawal.ReleasedQuantity 'Ordered Qty' ");
        query.append(",withdrawal.DeliveredQuantity 'Delivered Qty' ");
        query.append(",(withdrawal.ReleasedQuantity - withdrawal.DeliveredQuantity) 'Balanced' ");
        query.append(",withdrawal.Price ");
        query.append(",withdrawal.Amount 'Amount' ");
        query.append("FROM withdrawal ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = withdrawal.ItemCode ");
        query.append("LEFT JOIN unitofmeasure ");
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN withdrawalsummary ");
        query.append("ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
        query.append("LEFT JOIN receiving ");
        query.append("ON receiving.ReceivingID = withdrawal.ReceivingID ");
        // With WHERE 1 = 1 in place, each optional condition below can start with AND, even when
        // none of the others are added.
        query.append("WHERE 1 = 1 ");

        if (customerCode != null) {
            query.append("AND withdrawalsummary.CustomerCode = '").append(escapeLiteral(customerCode)).append("' ");
        }

        // Payment mode keeps lines with status 'A' whose Amount minus PaidAmount is not zero; for
        // example, amount 500 with 200 paid is kept. Otherwise lines in the DISCOUNT item group
        // are left out.
        if (isPayment) {
            query.append("AND withdrawalsummary.Status = 'A' ");
            query.append("AND withdrawal.Amount - withdrawal.PaidAmount <> 0 "); // has balance
        } else {
            query.append("AND ItemGroupCode <> 'DISCOUNT' ");
        }

        if (siteCode != null) {
            query.append("AND SiteCodeDetail = '").append(escapeLiteral(siteCode)).append("' ");
        }

        // The filter text goes in verbatim before ORDER BY, so it must start with AND or another
        // connective and end with a space.
        if (filter != null) {
            query.append(filter);
        }

        query.append("ORDER BY withdrawalsummary.DeliveryDate DESC, ItemDesc, ItemSpecs ");

        entityClass = Withdrawal.class;

        System.out.print(query);
    }

    /**
     * Doubles backslashes and single quotes so codes stay inside their quoted literals; for
     * example, a\b becomes a\\b.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void format() {
        // Indices follow the SELECT order: 2 is the date, 3 is the item name, 4 to 6 are ordered,
        // delivered and balance quantities, 7 is the price and 8 is the amount.
        table.getColumnModel().getColumn(2).setCellRenderer(new DateRenderer());
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        table.getColumnModel().getColumn(3).setPreferredWidth(250);
        table.getColumnModel().getColumn(4).setCellRenderer(new QuantityRenderer());
        table.getColumnModel().getColumn(5).setCellRenderer(new QuantityRenderer());
        table.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
        table.getColumnModel().getColumn(7).setCellRenderer(new AmountRenderer());
        table.getColumnModel().getColumn(8).setCellRenderer(new AmountRenderer());
    }

}
