package lookup;

import form.BaseForm;

import javax.persistence.EntityManager;

/**
 * Item lookup bound to one site, with that site's Qty column.
 */
public class ItemSiteDialog extends ItemDialog {

    public ItemSiteDialog(BaseForm parent, String site, EntityManager entityManager) {
        super(parent, site, null, entityManager);
    }
}
