/*
 * Tests the lookup dialogs by building each one directly with the test entity manager and calling
 * loadData, without showing it. Helpers set the filter text and call the dialog's own key and
 * mouse listeners, and they select rows in its table, after which the tests check the rows listed
 * and the keys returned. Every test first resets the database, using shared inserts for items,
 * withdrawals and a discount item where needed. Windows opened by button clicks are waited for and
 * disposed after each test.
 */
package lookup;

import static common.TestDatabase.RECEIVED;
import static common.TestDatabase.entityManager;
import static common.TestDatabase.find;
import static common.TestDatabase.onEdt;
import static common.TestDatabase.reset;
import static common.TestDatabase.rows;
import static common.TestDatabase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import control.ImageDialog;

import form.BaseForm;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import renderer.AmountRenderer;

public class LookupDialogTest {

    static final String WITHDRAWN = "INSERT INTO withdrawal VALUES (1,'W1','I1',NULL,8,0,3,'KG','S1',350,2800,0),"
            + "(2,'W2','I2',NULL,2,0,2,'BOX','S1',120,240,240),(3,'W1','I5',NULL,1,0,0,'PC','S1',-50,-50,0),"
            + "(4,'W3','I1',NULL,9,0,0,'KG','S1',350,3150,0)";
    static final String DISCOUNT = "INSERT INTO item VALUES ('I5','DISCOUNT','Discount','Less 50','PC',-50,0,'A')";

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /**
     * Loads the dialog's rows and returns it, so a test can build, load and read a dialog in one
     * expression.
     */
    static <T extends LookupDialog> T load(T dialog) {
        dialog.loadData();
        return dialog;
    }

    static void type(LookupDialog dialog, String text) {
        JTextField field = find(dialog, "textField");
        field.setText(text);
        // After the text is set, a key release is passed straight to the dialog's key listener,
        // which is how these tests make the rows filter again.
        dialog.keyListener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
    }

    static void press(LookupDialog dialog, int key) {
        // The key press comes from the table, as it would when the user presses a key while a row
        // is focused.
        dialog.keyListener.keyPressed(new KeyEvent(dialog.table, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    static void select(LookupDialog dialog, int row) {
        dialog.table.setRowSelectionInterval(row, row);
    }

    @Test
    public void itemLookupListsActiveItemsWithSiteQtyAndReturnsTicked() throws Exception {
        reset(RECEIVED);
        ItemDialog dialog = load(new ItemDialog(null, "S1", null, entityManager()));
        // With site S1 given, column 4 shows each item's quantity at that site and is drawn with
        // the amount renderer.
        assertEquals(Arrays.asList("I1 50", "I2 14", "I3 2"), rows(dialog.table, 0, 4));
        assertTrue(dialog.table.getCellRenderer(0, 4) instanceof AmountRenderer);
        type(dialog, "box");
        assertEquals(Arrays.asList("I2", "I3"), rows(dialog.table, 0));
        // Ticks I3 in column 5, the tick column when a site quantity column is shown; pressing
        // Enter with I2 selected returns the selected row and then the ticked one.
        dialog.table.setValueAt(true, 1, 5);
        select(dialog, 0);
        press(dialog, KeyEvent.VK_ENTER);
        assertEquals(Arrays.asList("I2", "I3"), dialog.getPrimaryKeyList());
    }

    @Test
    public void doubleClickReturnsRowAndEscapeClearsKeys() throws Exception {
        reset();
        ItemDialog dialog = load(new ItemDialog(null, null, entityManager()));
        select(dialog, 1);
        // A press event with a click count of 2 acts as a double click and returns the selected
        // row, I2.
        dialog.mouseListener.mousePressed(new MouseEvent(dialog.table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false));
        assertEquals("I2", dialog.getPrimaryKey());
        press(dialog, KeyEvent.VK_ESCAPE);
        // Escape clears both the single key and the key list.
        assertNull(dialog.getPrimaryKey());
        assertTrue(dialog.getPrimaryKeyList().isEmpty());
    }

    @Test
    public void everyAmpersandTermMustMatchSomeColumn() throws Exception {
        reset();
        ItemDialog dialog = load(new ItemDialog(null, null, entityManager()));
        type(dialog, "supplies&pack");
        // Terms joined by & must each match a column of the same row: only I3 matches both
        // supplies and pack, and no row matches both beef and box.
        assertEquals(Arrays.asList("I3"), rows(dialog.table, 0));
        type(dialog, "beef&box");
        assertEquals(0, dialog.table.getRowCount());
    }

    @Test
    public void multiselectCollectsTickedRowsHiddenByFilter() throws Exception {
        reset();
        ItemDialog dialog = load(new ItemDialog(null, null, entityManager()));
        // Secondary keys are taken from column 1, so the returned groups follow the same order as
        // the codes.
        dialog.setSecondaryKeyIndex(1);
        dialog.table.setValueAt(true, 0, 4);
        type(dialog, "cardboard");
        dialog.table.setValueAt(true, 0, 4);
        select(dialog, 0);
        dialog.returnValue();
        // I1 was ticked before the filter hid it and still comes back, after I2, the visible
        // ticked and selected row.
        assertEquals(Arrays.asList("I2", "I1"), dialog.getPrimaryKeyList());
        assertEquals(Arrays.asList("Supplies", "Meat"), dialog.getSecondaryKeyList());
    }

    @Test
    public void cachedLoadRewindsTheFormsResultSet() throws Exception {
        reset();
        BaseForm form = new BaseForm();
        // Two cached loads on the same form both list all three items, so each load reads the
        // form's result set from its first row.
        for (int i = 0; i < 2; i++) {
            ItemDialog dialog = new ItemDialog(form, null, entityManager());
            dialog.bCache = true;
            assertEquals(Arrays.asList("I1", "I2", "I3"), rows(load(dialog).table, 0));
        }
        form.getResultSet().close();
        ItemDialog dialog = new ItemDialog(form, null, entityManager());
        dialog.bCache = true;
        // With the form's result set closed, the cached load runs on the event dispatch thread,
        // and the test waits for the JDialog it brings up and disposes it.
        SwingUtilities.invokeLater(dialog::loadData);
        waitFor(JDialog.class).dispose();
    }

    @Test
    public void stockCardAndImageButtonsOpenForSelectedItem() throws Exception {
        BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // The PNG bytes are written as hex for the X'...' binary literal in the image insert.
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) {
            hex.append(String.format("%02X", b));
        }
        reset(RECEIVED, "INSERT INTO image VALUES ('I1', X'" + hex + "')");
        ItemDialog dialog = load(new ItemDialog(null, "S1", null, entityManager()));
        onEdt(() -> select(dialog, 0));
        SwingUtilities.invokeLater(() -> ((JButton) find(dialog, "stockCardButton")).doClick());
        StockCardDialog card = waitFor(StockCardDialog.class);
        // The stock card for I1 at S1 lists the one receipt R1 of 50 with a balance of 50.
        assertEquals(Arrays.asList("R1 50 50"), rows(card.table, 0, 4, 6));
        onEdt(() -> card.setVisible(false));
        SwingUtilities.invokeLater(() -> ((JButton) find(dialog, "imageButton")).doClick());
        ImageDialog image = waitFor(ImageDialog.class);
        // The icon is 3 pixels wide, the width of the stored picture, so the image shown is the
        // one saved for I1.
        assertEquals(3, ((JLabel) find(image, "imageLabel")).getIcon().getIconWidth());
        onEdt(() -> image.dispose());
        onEdt(() -> select(dialog, 1));
        SwingUtilities.invokeLater(() -> ((JButton) find(dialog, "imageButton")).doClick());
        onEdt(() -> { });
        // I2 has no image row, so its image button opens no image dialog.
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ImageDialog && w.isShowing()));
    }

    @Test
    public void brandKeepsOnlyRowsOfThatType() throws Exception {
        reset();
        ItemDialog dialog = new ItemDialog(null, null, entityManager());
        // The brand is set before loading, and setting it again afterwards filters the loaded rows
        // without another loadData.
        dialog.showBrand();
        dialog.setBrand("Meat");
        dialog.loadData();
        assertEquals(Arrays.asList("I1"), rows(dialog.table, 0));
        dialog.setBrand("Supplies");
        assertEquals(Arrays.asList("I2", "I3"), rows(dialog.table, 0));
    }

    @Test
    public void itemSiteDialogCountsStockAtItsSite() throws Exception {
        reset(RECEIVED, "INSERT INTO receiving VALUES (5,'R1','I1',10,0,'KG','S2')");
        // At S2 only the receipt of 10 counts, and I2 and I3 are still listed with 0.
        assertEquals(Arrays.asList("I1 10", "I2 0", "I3 0"), rows(load(new ItemSiteDialog(null, "S2", entityManager())).table, 0, 4));
    }

    @Test
    public void purchasingListsOpenOrderLinesWithBalance() throws Exception {
        reset("INSERT INTO purchasingsummary VALUES ('PO1','SUP1','S1','A'),('PO2','SUP2','S2','A'),('PO3','SUP1','S1','C')",
                "INSERT INTO purchasing VALUES (1,'PO1','I1',10,4),(2,'PO1','I2',5,5),(3,'PO2','I3',3,0),(4,'PO3','I1',9,0)");
        PurchasingDialog all = load(new PurchasingDialog(null, null, null, entityManager()));
        // Balance traced: PO1 I1 has 10 - 4 = 6 and PO2 I3 has 3; PO1 I2 has nothing left and
        // PO3's summary is not 'A', so neither is listed.
        assertEquals(Arrays.asList("PO1 I1 6", "PO2 I3 3"), rows(all.table, 1, 2, 6));
        // The purchasing dialog hides the stock card and image buttons.
        assertFalse(find(all, "stockCardButton").isVisible() || find(all, "imageButton").isVisible());
        assertEquals(Arrays.asList("PO1 I1 6"), rows(load(new PurchasingDialog(null, "SUP1", "S1", entityManager())).table, 1, 2, 6));
        assertEquals(0, load(new PurchasingDialog(null, "SUP1", "S2", entityManager())).table.getRowCount());
    }

    @Test
    public void salesorderListsPendingLinesWithCustomerWhenNoneGiven() throws Exception {
        reset("INSERT INTO salesordersummary VALUES ('SO2','C1','S2','2026-12-10','admin','A')",
                "INSERT INTO salesorder VALUES (1,'SO1','I1',6,1),(2,'SO1','I2',3,3),(3,'SO2','I3',4,0)");
        SalesorderDialog all = load(new SalesorderDialog(null, null, null, null, entityManager()));
        // With no customer given, column 2 shows the customer name; SO1 I1 has 6 - 1 = 5 left, and
        // SO1 I2, with nothing left, is not listed.
        assertEquals(Arrays.asList("SO1 Maria Mart 5", "SO2 Juan Store 4"), rows(all.table, 1, 2, 7));
        select(all, 0);
        all.returnValue();
        // The returned primary key finds an entity of the dialog's entity class.
        assertNotNull(entityManager().find(all.getEntityClass(), all.getPrimaryKey()));
        assertEquals(Arrays.asList("SO2 I3 4"), rows(load(new SalesorderDialog(null, "C1", "S2", null, entityManager())).table, 1, 2, 6));
    }

    @Test
    public void withdrawalListsCustomerLinesByMode() throws Exception {
        reset(DISCOUNT, WITHDRAWN);
        // The boolean and the site choose which of C1's lines are listed, and in which order.
        assertEquals(Arrays.asList("1", "3"), rows(load(new WithdrawalDialog(null, "C1", true, null, null, entityManager())).table, 0));
        assertEquals(Arrays.asList("2", "1"), rows(load(new WithdrawalDialog(null, "C1", false, "S1", null, entityManager())).table, 0));
    }

    @Test
    public void withdrawalAddListsOnlyUndeliveredLines() throws Exception {
        reset(DISCOUNT, WITHDRAWN);
        assertEquals(Arrays.asList("1", "3"), rows(load(new WithdrawalAddDialog(null, "C1", true, null, null, entityManager())).table, 0));
        assertEquals(Arrays.asList("1 5"), rows(load(new WithdrawalAddDialog(null, "C1", false, "S1", null, entityManager())).table, 0, 6));
    }
}
