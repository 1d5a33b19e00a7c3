/*
 * Builds the first window on the event dispatch thread, where Swing components must be created,
 * and then centres it on screen.
 */
package form;

import form.report.Inventory;

/**
 * Starts the program: the Inventory window, whose closing ends it.
 */
public class Main {

    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                inventory.setTitle("Inventory");
                inventory.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
                // A null anchor centres the window on the screen.
                inventory.setLocationRelativeTo(null);
                inventory.setVisible(true);
            }
        });
    }
}
