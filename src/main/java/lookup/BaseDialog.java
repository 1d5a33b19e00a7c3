package lookup;

import java.awt.Frame;

/**
 * Base of the program's dialogs.
 */
public class BaseDialog extends javax.swing.JDialog {

    public BaseDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }
}
