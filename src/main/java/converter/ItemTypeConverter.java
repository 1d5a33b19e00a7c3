package converter;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * The item types: Meat and Supplies.
 */
public class ItemTypeConverter {

    public ComboBoxModel getModel() {
        return new DefaultComboBoxModel(new String[]{"Meat", "Supplies"});
    }
}
