/*
 * Shows the stock on hand per item for one chosen site and lets the user copy or print it, open
 * stock-card and all-site dialogs, or print a stock card for the selected item. Pressing the load
 * button reaches performFilter, which calls loadData. loadData builds one SQL query that nets
 * every movement per site and item: receipts, receipt returns, withdrawals, open sales orders,
 * withdrawal returns, and transfers out and in. It runs the query through the shared entity
 * manager and fills resultTable with the rows. loadData also records siteCode, and the stock-card
 * actions read siteCode together with the item code from column 0 of the selected row, so those
 * actions depend on a prior load.
 */
package form.report;

import common.ReportLoader;

import entity.Site;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import lookup.InventoryDialog;
import lookup.StockCardDialog;

import net.sf.jasperreports.engine.JRException;

public class Inventory extends BaseReport {


    /**
     * Starts at -1 and is set to 5 by every load that has a site selected.
     */
    int totalColIndex = -1;
    /**
     * Holds the site of the last load, not the lookup's current choice. It stays null until a site
     * has been loaded, so the stock-card actions use whatever site was loaded last.
     */
    String siteCode = null;

    /* Creates new form Inventory */
    public Inventory() {
        // The components must exist before the setBase calls below, which pass them to BaseReport;
        // reversing the order would hand over nulls.
        initComponents();
        setBaseTable(resultTable);
        setBaseEntityManager(entityManager);
        setBaseFilterButton(filterButton);
        setBaseFilterField(filterField);
        siteCodeField.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("entity")) {
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // At design time no persistence unit is opened, so the GUI builder can render the form. At
        // runtime each new form builds its own factory and entity manager from unit "PU".
        entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        summaryOrDetail = new javax.swing.ButtonGroup();
        meatOrSupplies = new javax.swing.ButtonGroup();
        jScrollPane1 = new javax.swing.JScrollPane();
        resultTable = new control.ResultSetTable();
        copyButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        filterField = new javax.swing.JTextField();
        filterButton = new javax.swing.JButton();
        siteCodeField = new lookup.BaseLookup();
        jLabel2 = new javax.swing.JLabel();
        viewStockCardButton = new javax.swing.JButton();
        viewTotalStocks = new javax.swing.JButton();
        // loadData compares the selected text with the literal "ALL", so renaming these entries
        // changes the filtering.
        quantityCombo = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        printStockCardButton = new javax.swing.JButton();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // getSelectedRow and getValueAt on a JTable both work in view indices, so the handlers
        // read the row the user sees even after sorting.
        resultTable.setAutoCreateRowSorter(true);
        // Starts empty; each load replaces it through loadResultSet.
        resultTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        resultTable.setName("resultTable"); // NOI18N
        jScrollPane1.setViewportView(resultTable);

        copyButton.setText("Copy");
        copyButton.setName("copyButton"); // NOI18N
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        printButton.setText("Print");
        printButton.setName("printButton"); // NOI18N
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        filterField.setName("filterField"); // NOI18N

        filterButton.setMnemonic('L');
        filterButton.setText("Load");
        filterButton.setName("filterButton"); // NOI18N

        // With the Site lookup type, loadData can cast getEntity() to Site.
        siteCodeField.setLookupType(lookup.BaseLookup.LookupType.Site);
        siteCodeField.setName("siteCodeField"); // NOI18N

        jLabel2.setText("Site:");
        jLabel2.setName("jLabel2"); // NOI18N

        viewStockCardButton.setMnemonic('V');
        viewStockCardButton.setText("View Stock Card");
        viewStockCardButton.setName("viewStockCardButton"); // NOI18N
        viewStockCardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewStockCardButtonActionPerformed(evt);
            }
        });

        viewTotalStocks.setMnemonic('t');
        viewTotalStocks.setText("View Total Stocks (All Warehouses)");
        viewTotalStocks.setName("viewTotalStocks"); // NOI18N
        viewTotalStocks.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewTotalStocksActionPerformed(evt);
            }
        });

        quantityCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "greater than 0", "ALL" }));
        quantityCombo.setName("quantityCombo"); // NOI18N

        jLabel1.setText("Quantity");
        jLabel1.setName("jLabel1"); // NOI18N

        printStockCardButton.setMnemonic('p');
        printStockCardButton.setText("Print Stock Card");
        printStockCardButton.setName("printStockCardButton"); // NOI18N
        printStockCardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printStockCardButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 955, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(viewStockCardButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(viewTotalStocks)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printStockCardButton)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(siteCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, 345, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(66, 66, 66)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(quantityCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 193, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(copyButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(filterField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filterButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(copyButton)
                        .addComponent(printButton)
                        .addComponent(quantityCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1))
                    .addComponent(siteCodeField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 379, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(viewStockCardButton)
                    .addComponent(viewTotalStocks)
                    .addComponent(printStockCardButton))
                .addContainerGap())
        );

        // Gives the site label and the lookup the same height so their row lines up.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jLabel2, siteCodeField});

        // Sizes the window to the preferred sizes set by the layout above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void copyButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_copyButtonActionPerformed
    {//GEN-HEADEREND:event_copyButtonActionPerformed
        // Uses the copy behaviour inherited from BaseReport on the current table contents.
        copyToClipboard();
    }//GEN-LAST:event_copyButtonActionPerformed

    private void printButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printButtonActionPerformed
    {//GEN-HEADEREND:event_printButtonActionPerformed
        try {
            // Passes the filtered model, so the printed report holds only the rows left by the
            // table's filter. A report error is shown to the user in a message box.
            ReportLoader.loadReport("Inventory", resultTable.getFilteredModel());
        } catch (JRException ex) {
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
        }
    }//GEN-LAST:event_printButtonActionPerformed

    private void viewStockCardButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_viewStockCardButtonActionPerformed
    {//GEN-HEADEREND:event_viewStockCardButtonActionPerformed
        // No selection gives -1, and then nothing happens.
        if (resultTable.getSelectedRow() != -1) {
            // Column 0 is the 'Code' column in the order of the SELECT list in loadData.
            String itemCode = resultTable.getValueAt(resultTable.getSelectedRow(), 0).toString();
            // siteCode comes from the last load and may differ from the lookup if the user changed
            // it afterwards. The dialog shares this form's entity manager.
            StockCardDialog dialog = new StockCardDialog(null, siteCode, itemCode, entityManager);
            Point p = viewStockCardButton.getLocationOnScreen();
            // Places the dialog's bottom edge 5 pixels above the button. For example, with the
            // button at y=600 and a dialog 300 high, the dialog goes to y=295.
            p.move(p.x, (p.y - dialog.getHeight()) - 5);
            dialog.setLocation(p);
            // Data is loaded before setVisible so the dialog opens already filled. If the dialog
            // is modal, setVisible blocks until it is closed.
            dialog.loadData();
            dialog.setVisible(true);
        }
    }//GEN-LAST:event_viewStockCardButtonActionPerformed

    private void viewTotalStocksActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_viewTotalStocksActionPerformed
    {//GEN-HEADEREND:event_viewTotalStocksActionPerformed
        if (resultTable.getSelectedRow() != -1) {
            String itemCode = resultTable.getValueAt(resultTable.getSelectedRow(), 0).toString();
            // Column 3 is 'Description', taken from ItemSpecs in the query.
            String itemDesc = resultTable.getValueAt(resultTable.getSelectedRow(), 3).toString();
            InventoryDialog dialog = new InventoryDialog(null, itemCode, itemDesc, entityManager);
            // The position is anchored to the stock card button, not this one, so both dialogs
            // open at the same spot.
            Point p = viewStockCardButton.getLocationOnScreen();
            p.move(p.x, (p.y - dialog.getHeight()) - 5);
            dialog.setLocation(p);
            dialog.loadData();
            dialog.setVisible(true);
        }
    }//GEN-LAST:event_viewTotalStocksActionPerformed

    private void printStockCardButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_printStockCardButtonActionPerformed
    {//GEN-HEADEREND:event_printStockCardButtonActionPerformed
        if (resultTable.getSelectedRow() != -1) {
            String itemCode = resultTable.getValueAt(resultTable.getSelectedRow(), 0).toString();
            try {
                // The map holds the parameters handed to the StockCard report: the selected item
                // code and the site of the last load.
                HashMap map = new HashMap();
                map.put("ItemCode", itemCode);
                map.put("SiteCode", siteCode);
                // Unlike the print button, this uses the overload that takes the entity manager
                // instead of the table model. A failure is only logged, so the user sees no
                // message.
                ReportLoader.loadReport("StockCard", map, entityManager);
            } catch (JRException ex) {
                Logger.getLogger(Inventory.class.getName()).log(Level.SEVERE, null, ex);
            }
        }


    }//GEN-LAST:event_printStockCardButtonActionPerformed


    private void refreshTotal() {
        double total = 0;

        if (resultTable.getRowCount() > 0) {
            for (int i = 0; i < resultTable.getRowCount(); i++) {
 
            }
        }
    }

    /**
     * Rebuilds the table from the database first and only then runs refreshTotal, which reads the
     * new rows.
     */
    @Override
    protected void performFilter(java.awt.event.ActionEvent evt) {
        loadData();
        refreshTotal();
    }

    // Escapes a value for use inside a quoted SQL string literal.
    private static String escapeSql(String value) {
        // Backslashes are doubled and single quotes doubled. For example, a\b's becomes a\\b''s. A
        // null value returns null, which string concatenation turns into the text null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    private void loadData() {
        // Without a selected site the table is cleared at the else branch instead of queried.
        if (siteCodeField.getEntity() != null) {
            String site = ((Site) siteCodeField.getEntity()).getSiteCode();
            StringBuilder sb = new StringBuilder();
            // Records whether this method opened the transaction, so that it rolls back only its
            // own and leaves a caller's transaction alone.
            boolean close = false;

            if (!entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().begin();
                close = true;
            }
            // Stored before the query runs, so it changes even if the query fails.
            siteCode = site;
            // The trailing numbers are column indices. The renderers and widths set below, and the
            // getValueAt calls in the handlers, depend on this order.
            sb.append("   SELECT main.ItemCode 'Code' "); // 0
            sb.append("         ,ItemGroupDesc 'Group' "); // 1
            sb.append("         ,ItemDesc 'Class' "); // 2
            sb.append("         ,ItemSpecs 'Description' "); // 3
            // Truncates toward zero: 3.7 becomes 3 and -2.4 becomes -2, because CEIL(-2.4) is -2.
            sb.append("         ,CASE WHEN inventory.Quantity > 0 THEN FLOOR(inventory.Quantity) ELSE CEIL(inventory.Quantity) END 'Quantity' "); // 4
            sb.append("         ,whole.UnitOfMeasureDesc 'Unit' "); // 5
            sb.append("         ,SellingPrice 'Price' "); // 6
            sb.append("         ,Cost 'Cost' "); // 7
            sb.append("              FROM ( ");
            // The inner level turns each movement into base units and sums per site and item. For
            // example, 24 recorded in a unit whose Conversion is 12 adds 2.
            sb.append("             SELECT temp.Item ");
            sb.append("                   ,temp.Unit ");
            sb.append("                   ,temp.Site ");


          sb.append("           ,SUM(temp.Quantity ");
        // A unit with no itemunit row divides by 1. LIMIT 1 keeps the subquery to a single value
        // when several rows match.
        sb.append("           /IFNULL((SELECT DISTINCT Conversion ");
              sb.append("                     FROM itemunit ");
              sb.append("                    WHERE ItemCode = temp.Item AND UnitOfMeasureCode = temp.Unit LIMIT 1),1)) AS 'Quantity' ");
              sb.append("              FROM ( ");
////IN
            sb.append("   SELECT SUM(ReceivedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) AS ' Quantity' ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item' ");
            sb.append("         ,ReceivingUnit AS 'Unit' ");
            sb.append("         ,ReceivingSite AS 'Site' ");
            sb.append("     FROM receiving  ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append(" GROUP BY ReceivingSite, Item, ReceivingUnit ");
            sb.append("UNION ALL ");



////IN_RETURN
            sb.append("   SELECT SUM(receivingreturndetail.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) * -1 ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item' ");
            sb.append("         ,ReceivingUnit ");
            sb.append("         ,ReceivingSite ");
            sb.append("     FROM receivingreturndetail  ");
            sb.append("     JOIN receiving  ");
            sb.append("       ON receiving.ReceivingID = receivingreturndetail.ReceivingID  ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append(" GROUP BY ReceivingSite, Item, ReceivingUnit ");
            sb.append("UNION ALL ");



//////OUT
            sb.append("   SELECT SUM(ReleasedQuantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) * -1 ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item'  ");
            sb.append("         ,Unit  ");
            sb.append("         ,SiteCodeDetail  ");
        sb.append("\t    FROM withdrawal  ");
        sb.append("\t    JOIN withdrawalsummary ");
            sb.append("\t      ON withdrawalsummary.WithdrawalNo = withdrawal.WithdrawalNo ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append("\t     WHERE TypeCode <> 'DR' AND withdrawalsummary.Status = 'A' ");
            sb.append(" GROUP BY SiteCodeDetail, Item, Unit ");
            sb.append("UNION ALL ");



//////OUT_REQUEST
            sb.append("   SELECT SUM((OrderQuantity - ReceivedQuantity) * CASE WHEN Item1 = item.ItemCode THEN itemitem.Quantity ELSE 1 END) * -1 ");
            sb.append("         ,IFNULL(Item2,item.ItemCode) AS 'Item'  ");
            sb.append("         ,BuyUnit ");
            sb.append("         ,SiteCode ");
        sb.append("\t    FROM salesorder  ");
        sb.append("\t    JOIN salesordersummary  ");
        sb.append("\t      ON salesordersummary.SalesOrderNo = salesorder.SalesOrderNo  ");
            sb.append("LEFT JOIN item ");
            sb.append("       ON item.ItemCode = salesorder.ItemCode ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = item.ItemCode ");
            sb.append("    WHERE OrderQuantity - ReceivedQuantity > 0 ");
            sb.append(" GROUP BY SiteCode, Item, BuyUnit ");
            sb.append("UNION ALL ");



////////OUT_RETURN
            sb.append("   SELECT SUM(withdrawalreturndetail.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item'  ");
            sb.append("         ,Unit ");
            sb.append("         ,SiteCodeDetail ");
        sb.append("\t    FROM withdrawalreturndetail  ");
        sb.append("     JOIN withdrawal  ");
            sb.append("\t ON withdrawal.WithdrawalID = withdrawalreturndetail.WithdrawalID  ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append(" GROUP BY SiteCodeDetail, Item, Unit ");
            sb.append("UNION ALL ");



//////TRANSFER1
            sb.append("   SELECT SUM(transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) * -1 ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item'  ");
            sb.append("\t   ,TransferUnit ");
            sb.append("\t   ,SiteCode1 ");
            sb.append("\t    FROM transfer  ");
            sb.append("\t    JOIN transfersummary  ");
            sb.append("       ON transfersummary.TransferNo = transfer.TransferNo  ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append(" GROUP BY SiteCode1, Item, TransferUnit ");
        sb.append("UNION ALL ");



////////TRANSFER2
            sb.append("   SELECT SUM(transfer.Quantity * CASE WHEN Item1 = ItemCode THEN itemitem.Quantity ELSE 1 END) ");
            sb.append("         ,IFNULL(Item2,ItemCode) AS 'Item'  ");
            sb.append("         ,TransferUnit ");
            sb.append("         ,SiteCode2 ");
            sb.append("\t    FROM transfer  ");
            sb.append("\t    JOIN transfersummary  ");
            sb.append("\t      ON transfersummary.TransferNo = transfer.TransferNo  ");
            sb.append("LEFT JOIN itemitem ");
            sb.append("       ON Item1 = ItemCode ");
            sb.append(" GROUP BY SiteCode2, Item, TransferUnit ");
              // These three lines close the movement union, the per-site and per-item sum, and the
              // derived table named inventory.
              sb.append("             ) AS temp ");
               sb.append("     GROUP BY temp.Site,temp.Item ");
                sb.append("             ) AS inventory ");


            // Only items that have a matching item row, item group and buy unit survive these
            // inner joins.
            sb.append("      JOIN item AS main ");
            sb.append("        ON main.ItemCode = inventory.Item ");
            sb.append("      JOIN itemgroup ");
            sb.append("        ON itemgroup.ItemGroupCode = main.ItemGroupCode ");
            sb.append("      JOIN unitofmeasure as whole ");
            sb.append("        ON whole.UnitOfMeasureCode = BuyUnit ");
            // Each item is joined to each of its units other than the buy unit. Grouping later on
            // item and that unit can therefore give one row per such unit.
            sb.append(" LEFT JOIN itemunit ");
            sb.append("        ON itemunit.ItemCode = inventory.Item ");
            sb.append("       AND itemunit.UnitOfMeasureCode <> whole.UnitOfMeasureCode ");
            sb.append(" LEFT JOIN unitofmeasure as fraction ");
            sb.append("        ON fraction.UnitOfMeasureCode = itemunit.UnitOfMeasureCode ");
            // Only items with status 'A' at the selected site are kept. The site code is escaped
            // and placed in the SQL text.
            sb.append("   WHERE main.Status = 'A' ");
            sb.append("     AND inventory.Site = '" + escapeSql(site) + "' ");

            // The text is matched as a substring of the group, the code or the description.
            // escapeSql leaves % and _ alone, so they still act as LIKE wildcards.
            if ((filterField.getText() != null) && (!filterField.getText().isEmpty())) {
                String filter = escapeSql(filterField.getText());
                sb.append("  AND (ItemGroupDesc LIKE '%" + filter + "%' ");
                sb.append("   OR main.ItemCode LIKE '%" + filter + "%' ");
                sb.append("   OR ItemSpecs LIKE '%" + filter + "%') ");
            }
            sb.append("   GROUP BY main.ItemCode, fraction.UnitOfMeasureCode ");
            // Any choice other than "ALL" keeps only rows with positive summed stock.
            if (!quantityCombo.getSelectedItem().toString().equals("ALL")) {
                sb.append("   HAVING IFNULL(SUM(inventory.Quantity),0) > 0 ");
            }
            // Sorts by the first column, the item code.
            sb.append("ORDER BY 1 ");
            resultTable.loadResultSet(getResultSet(sb.toString()));
            // Rolls back the transaction opened above; the query only reads, so nothing is lost.
            if (close) {
                entityManager.getTransaction().rollback();
            }
            // Set after loadResultSet so the renderers attach to the columns of the new result.
            // Columns 6 and 7 are 'Price' and 'Cost'.
            resultTable.getColumnModel().getColumn(6).setCellRenderer(amountRenderer);
            resultTable.getColumnModel().getColumn(7).setCellRenderer(amountRenderer);
            totalColIndex = 5;
            // Widens 'Group', 'Description' and 'Class' after every load.
            resultTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            resultTable.getColumnModel().getColumn(3).setPreferredWidth(500);
            resultTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        } else {
            // Empties the table when no site is chosen.
            resultTable.loadResultSet(null);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton copyButton;
    /**
     * Shared by the inventory query, both dialogs and the stock card report.
     */
    private javax.persistence.EntityManager entityManager;
    private javax.swing.JButton filterButton;
    private javax.swing.JTextField filterField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.ButtonGroup meatOrSupplies;
    private javax.swing.JButton printButton;
    private javax.swing.JButton printStockCardButton;
    private javax.swing.JComboBox<String> quantityCombo;
    private control.ResultSetTable resultTable;
    private lookup.BaseLookup siteCodeField;
    private javax.swing.ButtonGroup summaryOrDetail;
    private javax.swing.JButton viewStockCardButton;
    private javax.swing.JButton viewTotalStocks;
    // End of variables declaration//GEN-END:variables
}
