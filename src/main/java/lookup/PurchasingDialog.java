/*
 * Lists open purchase order lines for a lookup: lines on active summaries whose ordered quantity
 * still exceeds the received quantity, optionally limited to one supplier and one site. The
 * constructor only assembles query and parameters; loadData on the inherited dialog runs the query
 * and then calls format here.
 */
package lookup;

import entity.Purchasing;

import java.awt.Frame;

import javax.persistence.EntityManager;

import renderer.QuantityRenderer;

public class PurchasingDialog extends LookupDialog {

    public PurchasingDialog(Frame parent, String supplierCode, String siteCode, EntityManager entityManager) {
        super(parent, entityManager);

        setTitle("Purchasing List");

        query.append("SELECT PurchasingID 'ID'");
        query.append(",purchasing.PurchasingNo 'PO #' ");
        query.append(",item.ItemCode 'Code' ");
        query.append(",ItemDesc 'Specs' ");
        query.append(",ItemSpecs 'Description' ");
        query.append(",UnitOfMeasureDesc 'Unit' ");
        query.append(",OrderQuantity - ReceivedQuantity 'Balance' ");
        query.append("FROM purchasing ");
        query.append("JOIN item ");
        query.append("ON item.ItemCode = purchasing.ItemCode ");
        query.append("JOIN unitofmeasure ");
        // The Unit column comes from the item's BuyUnit, not from the purchase line.
        query.append("ON item.BuyUnit = unitofmeasure.UnitOfMeasureCode ");
        query.append("JOIN purchasingsummary ");
        query.append("ON purchasingsummary.PurchasingNo = purchasing.PurchasingNo ");
        query.append("JOIN site ");
        query.append("ON purchasingsummary.SiteCode = site.SiteCode ");
        query.append("WHERE purchasingsummary.Status = 'A' ");
        // Placeholders are added only for the arguments given, supplier before site, matching
        // their order in the text.
        if (supplierCode != null) {
            query.append("AND SupplierCode = ? ");
            parameters.add(supplierCode);
        }
        if (siteCode != null) {
            query.append("AND purchasingsummary.SiteCode = ? ");
            parameters.add(siteCode);
        }
        // Balance is OrderQuantity minus ReceivedQuantity: ordered 10 and received 4 shows 6,
        // while a fully received line is left out.
        query.append("AND OrderQuantity > ReceivedQuantity ");
        query.append("ORDER BY ItemDesc, ItemSpecs ");

        entityClass = Purchasing.class;
    }

    @Override
    protected void format() {
        // Column 0 holds the ID, which is also the key returned at the default primary key index
        // 0; capping it at 5 pixels nearly hides it. Column 6 is Balance.
        table.getColumnModel().getColumn(0).setMaxWidth(5);
        table.getColumnModel().getColumn(6).setCellRenderer(new QuantityRenderer());
    }

}
