/*
 * The panel holds a read-only text field and a button. The type set through setLookupType decides
 * what the button searches. Site is the only type handled, so with no type set, a click does
 * nothing. The panel opens its own entity manager when built, except inside a GUI builder at
 * design time. It uses that manager both for the lookup dialog's query and to load the chosen row.
 * Listeners get the previous entity as the old value, which is null on the first choice.
 */
package lookup;

import entity.Site;

/**
 * A field that shows the chosen entity, and a button that picks it from a lookup. Choosing fires
 * property change "entity".
 */
public class BaseLookup extends javax.swing.JPanel {

    public enum LookupType {

        Site
    }

    private LookupType lookupType;
    private Object entity;

    public BaseLookup() {
        initComponents();
    }

    public void setLookupType(LookupType lookupType) {
        this.lookupType = lookupType;
    }

    public Object getEntity() {
        return entity;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Beans.isDesignTime is true inside a visual editor, so there the panel is drawn without
        // opening the persistence unit, and the manager stays null.
        entityManager = java.beans.Beans.isDesignTime() ? null : javax.persistence.Persistence.createEntityManagerFactory("PU").createEntityManager();
        textField = new javax.swing.JTextField();
        lookupButton = new javax.swing.JButton();

        // The field is not editable, so its text only comes from a chosen entity's toString.
        textField.setEditable(false);
        textField.setName("textField"); // NOI18N

        lookupButton.setText("...");
        lookupButton.setName("lookupButton"); // NOI18N
        lookupButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lookupButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(textField, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lookupButton))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(textField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(lookupButton)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void lookupButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lookupButtonActionPerformed
        // Escape leaves the key null, which keeps the entity chosen before.
        if (lookupType == LookupType.Site) {
            LookupDialog dialog = new LookupDialog(null, entityManager);
            dialog.setTitle("Site List");
            dialog.query.append("SELECT SiteCode 'Code', SiteName 'Name' FROM site ORDER BY SiteCode ");
            dialog.entityClass = Site.class;
            dialog.loadData();
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.getPrimaryKey() != null) {
                Object old = entity;
                // The key returned by the dialog goes straight to find on Site, so it must match
                // SiteCode's type; the field then shows, for example, S1 - Main Warehouse.
                entity = entityManager.find(Site.class, dialog.getPrimaryKey());
                textField.setText(entity.toString());
                firePropertyChange("entity", old, entity);
            }
        }
    }//GEN-LAST:event_lookupButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.persistence.EntityManager entityManager;
    private javax.swing.JButton lookupButton;
    private javax.swing.JTextField textField;
    // End of variables declaration//GEN-END:variables
}
