/*
 * Provides a searchable table dialog that subclasses configure by filling query, parameters,
 * entityClass and the flags in their constructors. The caller then calls loadData, which either
 * replays a result set cached on the parent form or runs the query on the JDBC connection behind
 * the EntityManager, loads the rows into the table, calls the format hook and applies filter.
 * Keystrokes in the text field refilter the rows; Enter or a double click runs returnValue, which
 * records the chosen keys and hides the dialog, while Escape clears them and hides it. The caller
 * reads getPrimaryKey or getPrimaryKeyList afterwards.
 */
package lookup;

import control.ImageDialog;

import entity.Customer;
import entity.Image;
import entity.Item;
import entity.Supplier;

import form.BaseForm;

import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

public class LookupDialog extends BaseDialog {

    /**
     * Created on the first filter call from the table model present at that time and reused by
     * later calls.
     */
    private TableRowSorter sorter;
    /**
     * Key column value of the row selected when returnValue ran; null after Escape.
     */
    private Object primaryKey;
    private List<Object> primaryKeyList = new ArrayList<Object>();
    /**
     * Filled only when secondaryKeyIndex is above 0.
     */
    private List<Object> secondaryKeyList = new ArrayList<Object>();
    /**
     * Set only when the parent passed in is a BaseForm; result set caching in loadData needs it.
     */
    private BaseForm baseForm;

    public Object getPrimaryKey() {
        return primaryKey;
    }

    public List<Object> getPrimaryKeyList() {
        return primaryKeyList;
    }

    public List<Object> getSecondaryKeyList() {
        return secondaryKeyList;
    }

    public void setPrimaryKeyIndex(int primaryKeyIndex) {
        this.primaryKeyIndex = primaryKeyIndex;
    }

    public void setSecondaryKeyIndex(int secondaryKeyIndex) {
        this.secondaryKeyIndex = secondaryKeyIndex;
    }

    /**
     * When true and a parent form exists, loadData keeps the result set on that form and later
     * calls replay it instead of querying again.
     */
    protected boolean bCache = false;
    protected boolean bMultiselect = false;
    private int primaryKeyIndex = 0;
    /**
     * Zero means no secondary keys are collected, so column 0 can only serve as a primary key
     * column.
     */
    private int secondaryKeyIndex = 0;
    protected String site;
    protected StringBuilder query = new StringBuilder();
    /**
     * Bound to the query's placeholders in list order, the first element to placeholder 1.
     */
    protected List<Object> parameters = new ArrayList<Object>();
    /**
     * Customer and Supplier switch filter to prefix selection; any non-null value enables the
     * stock card action.
     */
    protected Class entityClass;

    public Class getEntityClass() {
        return entityClass;
    }

    public String getTextFieldText() {
        return textField.getText();
    }

    public void setTextFieldText(String text) {
        textField.setText(text);
    }
    private EntityManager entityManager;

    /**
     * Field initializers such as keyListener and mouseListener have already run when this body
     * executes, so the listeners added below are not null. A parent that is not a BaseForm is
     * ignored, which disables result set caching.
     */
    public LookupDialog(Object parent, EntityManager entityManager) {
        super(null, true);
        if (parent instanceof BaseForm) baseForm = (BaseForm) parent;

        initComponents();

        // The stock card and image buttons stay visible only for the two item lookups.
        if (!(this instanceof ItemDialog) && !(this instanceof ItemSiteDialog)) {
            stockCardButton.setVisible(false);
            imageButton.setVisible(false);
        }

        this.entityManager = entityManager;

        addKeyListener(keyListener);

        textField.addKeyListener(keyListener);

        table.addKeyListener(keyListener);
        table.addMouseListener(mouseListener);

        brandCombo.setVisible(false);
        // Picking a brand refilters at once; the brand becomes one more term every row must match.
        brandCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                filter();
            }
        });
        textField.requestFocusInWindow();
    }

    public void showBrand() {
        brandCombo.setVisible(true);
    }

    public void setBrand(String brand) {
        brandCombo.setSelectedItem(brand);
    }

    public void setTextFieldValue(String value) {
        textField.setText(value);
    }

    KeyAdapter keyListener = new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent evt) {
            // Enter does nothing without a selected row, which keeps returnValue from reading row
            // -1.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER && table.getSelectedRow() != -1) {
                returnValue();
            } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Escape empties the primary results so the caller sees no choice.
                primaryKey = null;
                primaryKeyList = new ArrayList<Object>();
                setVisible(false);
            }
        }

        @Override
        public void keyReleased(KeyEvent evt) {
            if (evt.getSource() instanceof JTextField) {
                if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN || evt.getKeyCode() == KeyEvent.VK_PAGE_UP || evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    // hand navigation keys over to the table
                    try {
                        // Focus moves to the table and the key is replayed with Robot, so the
                        // first arrow press in the text field already moves the table selection;
                        // any failure creating or using Robot is ignored.
                        table.requestFocus();
                        Robot robot = new Robot();
                        robot.keyPress(evt.getKeyCode());
                    } catch (Exception e) {
                    }
                } else {
                    filter();
                }
            } else if (evt.getSource() instanceof JTable) {
                // Any other key typed in the table sends focus back to the text field so typing
                // continues in the search text.
                if (evt.getKeyCode() != KeyEvent.VK_UP && evt.getKeyCode() != KeyEvent.VK_DOWN && evt.getKeyCode() != KeyEvent.VK_PAGE_UP && evt.getKeyCode() != KeyEvent.VK_PAGE_DOWN) textField.requestFocus();
            }
        }
    };

    MouseAdapter mouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent evt) {
            if (evt.getClickCount() == 2) {
                returnValue();
            }
        }
    };

    /**
     * Rebuilds the row filter from the search text and brand, then installs the sorter. Text is
     * split on &: "bolt&hex" keeps rows where some column matches bolt and some column matches
     * hex, as case-insensitive regular expressions. Empty text gives the pattern (?i), which
     * matches every row.
     */
    private void filter() {
        if (sorter == null) {
            sorter = new TableRowSorter(table.getModel());
        }

        List<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(textField.getText().split("&")));

        if (brandCombo.isVisible() && brandCombo.getSelectedItem() != null) {
            list.add(brandCombo.getSelectedItem().toString());
        }

        List<RowFilter<Object, Object>> andFilters = new ArrayList<RowFilter<Object, Object>>();
        List<RowFilter<Object, Object>> orFilters = new ArrayList<RowFilter<Object, Object>>();

        // For Customer and Supplier no row filter is installed below; all rows stay visible and
        // the selection jumps instead.
        if (entityClass == Customer.class || entityClass == Supplier.class) {
            RowFilter<Object, Object> startsWithFilter = new RowFilter<Object, Object>() {
                @Override
                public boolean include(Entry<? extends Object, ? extends Object> entry) {
                    if (entry.getStringValue(1).toUpperCase().startsWith(textField.getText().toUpperCase())) {
                        return true;
                    }
                    return false;
                }
            };

            andFilters.add(startsWithFilter);
        } else {
            // every "&"-separated term must match at least one non-excluded column
            for (String item : list) {
                for (int j = 0; j < table.getColumnModel().getColumnCount(); j++) {
                    // Columns whose identifier starts with EXCLUDE are never searched.
                    if (!table.getColumnModel().getColumn(j).getIdentifier().toString().startsWith("EXCLUDE")) {
                        try {
                            // A term that is not a valid regular expression adds no filter for
                            // that column.
                            orFilters.add(RowFilter.regexFilter("(?i)" + item, j));
                        } catch (PatternSyntaxException e) {

                        }
                    }
                }
                andFilters.add(RowFilter.orFilter(orFilters));
                orFilters.clear();
            }
        }

        if (entityClass != Customer.class && entityClass != Supplier.class) {
            sorter.setRowFilter(RowFilter.andFilter(andFilters));
        }

        table.setRowSorter(sorter);

        // Selects the first row whose column 0 equals the text or whose column 1 starts with it,
        // ignoring case, and scrolls to it; with no match row 0 is selected. Text ab picks a row
        // named Abacus.
        if (entityClass == Customer.class || entityClass == Supplier.class) {
            if (table.getRowCount() > 0) {
                int row = 0;
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (table.getValueAt(i, 0).toString().toUpperCase().equals(textField.getText().toUpperCase())
                            || (table.getValueAt(i, 1) != null && table.getValueAt(i, 1).toString().toUpperCase().startsWith(textField.getText().toUpperCase()))) {
                        row = i;
                        break;
                    }
                    row = 0;
                }

                table.clearSelection();

                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
            }
        }
    }

    /**
     * Must run after the subclass constructor has filled query and parameters; format and then
     * filter run after either path, so both see the new rows.
     */
    public void loadData() {

        // first() then previous() puts the cursor before the first row, where a fresh result set
        // starts. This needs a scrollable result set; an SQLException, as from a closed one, is
        // shown and leaves the table unchanged.
        if (bCache && baseForm != null && baseForm.getResultSet() != null) {
            try {
                baseForm.getResultSet().first();
                baseForm.getResultSet().previous();
                table.loadResultSet(baseForm.getResultSet(), false, bMultiselect);
            } catch (java.sql.SQLException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        } else {
            // A transaction is begun only when none is active and is rolled back afterwards, so
            // the lookup never commits and leaves a caller's open transaction as it was.
            boolean close = false;
            if (!entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().begin();
                close = true;
            }
            java.sql.Connection conn = entityManager.unwrap(java.sql.Connection.class);
            java.sql.PreparedStatement stmt = null;
            try {
                stmt = conn.prepareStatement(query.toString());
                // setObject indexes are 1-based, so list element i binds placeholder i + 1.
                for (int i = 0; i < parameters.size(); i++) {
                    stmt.setObject(i + 1, parameters.get(i));
                }
                // With caching the fresh result set is stored on the form, so later cached loads
                // replay it.
                if (bCache && baseForm != null) {
                    System.out.println(query.toString());
                    baseForm.setResultSet(stmt.executeQuery());
                    table.loadResultSet(baseForm.getResultSet(), false, bMultiselect);
                } else {
                    System.out.println(query.toString());
                    table.loadResultSet(stmt.executeQuery(), false, bMultiselect);
                }
            } catch (Exception ex) {
                // Any failure, including SQL errors, is shown in a message box and loading stops
                // there.
                JOptionPane.showMessageDialog(this, ex.getMessage());
            } finally {
                // Closing the statement closes its result set; one cached on the form stays open.
                try {
                    if (stmt != null && !(bCache && baseForm != null)) stmt.close();
                } catch (java.sql.SQLException ex) {
                }
            }
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
        format();
        filter();
    }

    /**
     * Hook for subclasses to size or render columns once rows are loaded; empty here.
     */
    protected void format() {
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        textField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new control.ResultSetTable();
        brandCombo = new javax.swing.JComboBox<>();
        stockCardButton = new javax.swing.JButton();
        imageButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        textField.setName("textField"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        table.setName("table"); // NOI18N
        table.setRowHeight(20);
        jScrollPane1.setViewportView(table);

        brandCombo.setModel(new converter.ItemTypeConverter().getModel());
        brandCombo.setName("brandCombo"); // NOI18N

        stockCardButton.setText("Stock Card");
        stockCardButton.setName("stockCardButton"); // NOI18N
        stockCardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stockCardButtonActionPerformed(evt);
            }
        });

        imageButton.setText("Image");
        imageButton.setName("imageButton"); // NOI18N
        imageButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                imageButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(brandCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textField, javax.swing.GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(stockCardButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(imageButton)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(textField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(brandCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(stockCardButton)
                    .addComponent(imageButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void stockCardButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stockCardButtonActionPerformed
        // Column 0 is taken as the item code; the stock card opens for this dialog's site, which
        // may be null.
        if (entityClass != null && table.getSelectedRow() != -1) {
            String itemCode = table.getValueAt(table.getSelectedRow(), 0).toString();
            StockCardDialog dialog = new StockCardDialog(null, site, itemCode, entityManager);
            dialog.setLocationRelativeTo(this);
            dialog.loadData();
            dialog.setVisible(true);
        }
    }//GEN-LAST:event_stockCardButtonActionPerformed

    private void imageButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_imageButtonActionPerformed
        if (table.getSelectedRow() == -1) return;
        // Looks up the item by column 0 and its image by the item's code; with no image stored
        // nothing is shown.
        Item item = entityManager.find(Item.class, table.getValueAt(table.getSelectedRow(), 0).toString());
        Image image = entityManager.find(Image.class, item.getItemCode());
        if (image != null) {
            ImageDialog imageDialog = new ImageDialog(null, true);
            imageDialog.setImage(image.getImageIcon().getImage());
            imageDialog.setLocationRelativeTo(this);
            imageDialog.setVisible(true);
        }
    }//GEN-LAST:event_imageButtonActionPerformed

    /**
     * Needs a selected row. Primary keys come from the selected rows in view order, each read from
     * column primaryKeyIndex.
     */
    public void returnValue() {
        primaryKey = table.getValueAt(table.getSelectedRow(), primaryKeyIndex);
        primaryKeyList = new ArrayList<Object>();
        secondaryKeyList = new ArrayList<Object>();
        for (int i = 0; i < table.getSelectedRows().length; i++) {
            primaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], primaryKeyIndex));
            if (secondaryKeyIndex > 0) secondaryKeyList.add(table.getValueAt(table.getSelectedRows()[i], secondaryKeyIndex));
        }

        if (bMultiselect) {
            textField.setText("");
            brandCombo.setSelectedItem(null);

            // Clearing the text and brand and refiltering makes every row visible again, since
            // getRowCount and getValueAt see only rows passing the filter; ticked rows hidden by
            // the search would otherwise be missed.
            filter();

            // the last column holds the multiselect check box
            int col = table.getColumnCount();
            for (int i = 0; i < table.getRowCount(); i++) {
                // The cast requires the last column to hold Boolean values. Highlighted row A with
                // ticked rows A and B gives [A, B], each key once.
                if ((boolean) table.getValueAt(i, col - 1) && !primaryKeyList.contains(table.getValueAt(i, primaryKeyIndex))) {
                    primaryKeyList.add(table.getValueAt(i, primaryKeyIndex));
                    if (secondaryKeyIndex > 0) secondaryKeyList.add(table.getValueAt(i, secondaryKeyIndex));
                }
            }

            if (!primaryKeyList.contains(primaryKey)) primaryKeyList.add(primaryKey);
        }

        // The keys stay in the fields, where the getters read them after the dialog hides.
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox brandCombo;
    private javax.swing.JButton imageButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton stockCardButton;
    /**
     * Protected so subclasses can size and render columns in format.
     */
    protected control.ResultSetTable table;
    private javax.swing.JTextField textField;
    // End of variables declaration//GEN-END:variables
}
