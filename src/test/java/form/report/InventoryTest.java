/*
 * Drives the Inventory report window through its Swing components and checks the stock it computes
 * against rows put into the test database with reset. Helpers open the form, pick a site through
 * the site lookup dialog, load rows with a quantity choice and filter text, and then read the
 * result table; every UI step runs on the event dispatch thread through onEdt. Buttons that open a
 * dialog are clicked with invokeLater so that the test thread can wait for the dialog with
 * waitFor. The print tests reach into the Jasper viewer to read the printed texts, and @After
 * disposes every window after each test.
 */
package form.report;

import static common.TestDatabase.RECEIVED;
import static common.TestDatabase.find;
import static common.TestDatabase.onEdt;
import static common.TestDatabase.reset;
import static common.TestDatabase.rows;
import static common.TestDatabase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import entity.Site;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import lookup.BaseLookup;
import lookup.InventoryDialog;
import lookup.LookupDialog;
import lookup.StockCardDialog;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewer;
import net.sf.jasperreports.swing.JRViewerController;
import net.sf.jasperreports.view.JasperViewer;

import org.junit.After;
import org.junit.Test;

import renderer.AmountRenderer;

public class InventoryTest {

    /**
     * Set by open(); every helper reads the current form from here, so each later open() replaces
     * the form the helpers act on.
     */
    Inventory inventory;

    /**
     * Disposes every open window after each test, so no form or dialog from one test is left for
     * waitFor or Window.getWindows() to find in the next.
     */
    @After
    public void closeWindows() throws Exception {
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    /**
     * Builds and shows the form on the event dispatch thread, as Swing components must be created
     * there.
     */
    void open() throws Exception {
        onEdt(() -> {
            inventory = new Inventory();
            inventory.setVisible(true);
        });
    }

    /** Picks the site in the site field's lookup; null presses Escape. */
    void chooseSite(String code) throws Exception {
        BaseLookup field = find(inventory, "siteCodeField");
        // The click is queued rather than run through onEdt, so the test thread does not wait for
        // the click to finish and can go on to find the lookup dialog with waitFor.
        SwingUtilities.invokeLater(() -> ((JButton) find(field, "lookupButton")).doClick());
        LookupDialog dialog = waitFor(LookupDialog.class);
        JTable table = find(dialog, "table");
        onEdt(() -> {
            if (code == null) {
                JTextField text = find(dialog, "textField");
                // Escape is sent as a KEY_PRESSED event to the dialog's text field, which is the
                // path a user takes to cancel the lookup without choosing a row.
                text.dispatchEvent(new java.awt.event.KeyEvent(text, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ESCAPE, (char) 27));
            } else {
                // indexOf gives -1 when the code is not listed, and setRowSelectionInterval then
                // throws, so asking for an unknown site fails the test here.
                int row = rows(table, 0).indexOf(code);
                table.setRowSelectionInterval(row, row);
                dialog.returnValue();
            }
        });
        // An empty task on the event dispatch thread lets events queued while the dialog closed
        // run before the caller makes its assertions.
        onEdt(() -> { });
    }

    void load(String quantity, String filter) throws Exception {
        // Quantity choice, filter text and the click run as one task, so the load triggered by the
        // click sees both new values.
        onEdt(() -> {
            ((JComboBox) find(inventory, "quantityCombo")).setSelectedItem(quantity);
            ((JTextField) find(inventory, "filterField")).setText(filter);
            ((JButton) find(inventory, "filterButton")).doClick();
        });
    }

    JTable table() {
        return find(inventory, "resultTable");
    }

    /** Code and quantity of each item at the site, all quantities shown. */
    List<String> stock(String site) throws Exception {
        open();
        chooseSite(site);
        load("ALL", "");
        // Columns 0 and 4 are Code and Quantity, as the copied header row shows, and each row
        // comes back as "code quantity".
        return rows(table(), 0, 4);
    }

    /** Clicks a row button with the row selected and returns the dialog it opens. */
    <T extends LookupDialog> T openFromRow(String button, int row, Class<T> type) throws Exception {
        // The row is selected first, because the row buttons act on the selected item.
        onEdt(() -> table().setRowSelectionInterval(row, row));
        SwingUtilities.invokeLater(() -> ((JButton) find(inventory, button)).doClick());
        return waitFor(type);
    }

    @Test
    public void siteFieldChoosesSiteAndEscapeKeepsIt() throws Exception {
        reset();
        open();
        BaseLookup field = find(inventory, "siteCodeField");
        AtomicInteger fired = new AtomicInteger();
        // Counts each change of the field's "entity" property, to show that choosing fires it once
        // and that Escape fires nothing.
        field.addPropertyChangeListener("entity", evt -> fired.incrementAndGet());
        chooseSite("S2");
        assertEquals("S2", ((Site) field.getEntity()).getSiteCode());
        assertEquals(1, fired.get());
        chooseSite(null);
        assertEquals("S2", ((Site) field.getEntity()).getSiteCode());
        assertEquals(1, fired.get());
    }

    @Test
    public void loadShowsActiveItemsStockAtSite() throws Exception {
        // The fixture's 50 of I1 at S1 is all withdrawn here, so I1 is still listed under ALL with
        // 0 but is left out under "greater than 0".
        reset(RECEIVED, "INSERT INTO withdrawal VALUES (1,'W1','I1',NULL,50,0,0,'KG','S1',350,0,0)");
        open();
        load("ALL", "");
        // No site has been picked yet, so the load lists nothing.
        assertEquals(0, table().getRowCount());
        chooseSite("S1");
        load("greater than 0", "");
        assertEquals(Arrays.asList("I2 14"), rows(table(), 0, 4));
        load("ALL", "");
        assertEquals(Arrays.asList("I1 0", "I2 14"), rows(table(), 0, 4));
        // Column 6 is Price in the copied header, and it is drawn with the amount renderer.
        assertTrue(table().getCellRenderer(0, 6) instanceof AmountRenderer);
        onEdt(() -> {
            JTextField filter = find(inventory, "filterField");
            filter.setText("beef");
            // Pressing Enter in the filter field reloads without the filter button; "beef" keeps
            // only I1, shown with code, group and quantity.
            filter.postActionEvent();
        });
        assertEquals(Arrays.asList("I1 Meat 0"), rows(table(), 0, 1, 4));
    }

    @Test
    public void copyPutsShownRowsOnClipboard() throws Exception {
        reset(RECEIVED);
        open();
        chooseSite("S1");
        load("ALL", "");
        onEdt(() -> ((JButton) find(inventory, "copyButton")).doClick());
        // The clipboard holds the header and each shown row as tab-separated text, with amounts
        // written to two decimals.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals("Code\tGroup\tClass\tDescription\tQuantity\tUnit\tPrice\tCost\n"
                + "I1\tMeat\tBeef\tBeef Loin\t50\tKilo\t350.00\t300.00\n"
                + "I2\tSupplies\tBox\tCardboard Box\t14\tBox\t120.00\t100.00\n", copied);
    }

    @Test
    public void viewStockCardListsMovementsWithRunningBalance() throws Exception {
        reset(RECEIVED, "INSERT INTO receivingreturndetail VALUES (1,'RR1',1,5)",
                "INSERT INTO withdrawal VALUES (1,'W1','I1',NULL,8,0,0,'KG','S1',350,0,0)",
                "INSERT INTO transfer VALUES (1,'T1','I1',7,'KG')");
        stock("S1");
        // With nothing selected, clicking the stock card button must open no lookup dialog, which
        // the empty event dispatch thread task and the window check below confirm.
        onEdt(() -> table().clearSelection());
        SwingUtilities.invokeLater(() -> ((JButton) find(inventory, "viewStockCardButton")).doClick());
        onEdt(() -> { });
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof LookupDialog && w.isShowing()));
        StockCardDialog dialog = openFromRow("viewStockCardButton", 0, StockCardDialog.class);
        // Running balance for I1 at S1 traced: receipt R1 gives 50, return RR1 takes 5 to 45,
        // withdrawal W1 takes 8 to 37, transfer T1 takes 7 to 30.
        assertEquals(Arrays.asList("R1 50 null 50", "RR1 -5 null 45", "W1 null 8 37", "T1 null 7 30"),
                rows(find(dialog, "table"), 0, 4, 5, 6));
    }

    @Test
    public void viewTotalStocksListsItemAtEachSite() throws Exception {
        reset(RECEIVED, "INSERT INTO receiving VALUES (5,'R1','I1',10,0,'KG','S2')",
                "INSERT INTO transfer VALUES (1,'T1','I1',7,'KG')");
        stock("S1");
        InventoryDialog dialog = openFromRow("viewTotalStocks", 0, InventoryDialog.class);
        assertTrue(dialog.getTitle().contains("I1") && dialog.getTitle().contains("Beef Loin"));
        // The transfer of 7 moves I1 from S1 to S2: S1 has 50 - 7 = 43, and S2 has its own receipt
        // of 10 plus the 7 = 17.
        assertEquals(Arrays.asList("S1 43", "S2 17"), rows(find(dialog, "table"), 0, 2));
    }

    @Test
    public void unitConversionAndItemLinksScaleReceipts() throws Exception {
        reset(RECEIVED, "INSERT INTO receivingreturndetail VALUES (1,'RR1',3,1)");
        assertEquals(Arrays.asList("I1 50", "I2 8"), stock("S1"));
    }

    @Test
    public void onlyActiveWithdrawalsNotOfTypeDrCount() throws Exception {
        reset(RECEIVED, "INSERT INTO withdrawal VALUES (1,'W1','I1',NULL,8,0,0,'KG','S1',350,0,0),"
                + "(2,'W2','I1',NULL,4,0,0,'KG','S1',350,0,0),(3,'W3','I1',NULL,9,0,0,'KG','S1',350,0,0)",
                "INSERT INTO withdrawalreturndetail VALUES (1,'WR1',1,2)");
        // The expected 44 is 50 less W1's 8 plus the 2 returned against W1, so W2 and W3 do not
        // reduce the stock.
        assertEquals("I1 44", stock("S1").get(0));
    }

    @Test
    public void transferLeavesOneSiteAndReachesTheOther() throws Exception {
        reset(RECEIVED, "INSERT INTO transfer VALUES (1,'T1','I1',7,'KG')");
        assertEquals("I1 43", stock("S1").get(0));
        // Disposes the first form and its windows before a second form is opened for the other
        // site.
        closeWindows();
        assertEquals(Arrays.asList("I1 7"), stock("S2"));
    }

    @Test
    public void openSalesOrderBalanceIsHeldBack() throws Exception {
        reset(RECEIVED, "INSERT INTO salesorder VALUES (1,'SO1','I1',6,1),(2,'SO1','I2',3,3)");
        // I1 drops by 5, from 50 to 45, while the I2 line, whose two quantities are equal, leaves
        // I2 at 14.
        assertEquals(Arrays.asList("I1 45", "I2 14"), stock("S1"));
    }

    /** Clicks the button and returns the texts that the viewer's report prints at x on the page, top down. */
    List<String> print(String button, int x) throws Exception {
        onEdt(() -> ((JButton) find(inventory, button)).doClick());
        JasperViewer viewer = waitFor(JasperViewer.class);
        // The printed report is reached through JasperViewer's private "viewer" field and then the
        // JRViewer's "viewerContext", whose controller holds the JasperPrint.
        Field field = JasperViewer.class.getDeclaredField("viewer");
        field.setAccessible(true);
        Field context = JRViewer.class.getDeclaredField("viewerContext");
        context.setAccessible(true);
        JasperPrint print = ((JRViewerController) context.get(field.get(viewer))).getJasperPrint();
        List<String> texts = new ArrayList<String>();
        for (JRPrintPage page : print.getPages()) {
            for (JRPrintElement element : page.getElements()) {
                // Only text elements at the given x are kept, which picks one column of the
                // layout; pages and elements are read in order, so the list runs top down.
                if (element instanceof JRPrintText && element.getX() == x) {
                    texts.add(((JRPrintText) element).getFullText());
                }
            }
        }
        // Closing the viewer as a user would must leave the report form open, which the next line
        // checks.
        onEdt(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)));
        assertTrue(inventory.isDisplayable());
        return texts;
    }

    @Test
    public void printPrintsShownRowsInTheirOrder() throws Exception {
        reset(RECEIVED);
        stock("S1");
        onEdt(() -> table().getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.DESCENDING))));
        // After sorting Code descending, x 20 prints the title, the Code header, then I2 before
        // I1, so the print follows the table's sort order.
        assertEquals(Arrays.asList("Inventory", "Code", "I2", "I1"), print("printButton", 20));
        assertEquals(Arrays.asList("Quantity", "14", "50"), print("printButton", 542));
    }

    @Test
    public void printStockCardPrintsRunningBalance() throws Exception {
        reset(RECEIVED, "INSERT INTO receivingreturndetail VALUES (1,'RR1',1,5)",
                "INSERT INTO withdrawal VALUES (1,'W1','I1',NULL,8,0,0,'KG','S1',350,0,0)",
                "INSERT INTO transfer VALUES (1,'T1','I1',7,'KG')");
        stock("S1");
        onEdt(() -> table().setRowSelectionInterval(0, 0));
        List<String> title = print("printStockCardButton", 20);
        assertEquals(Arrays.asList("Stock Card", "Item: I1    Site: S1", "System #", "R1", "RR1", "W1", "T1"), title);
        // Column x 600 carries the Balance header and the same running balances as the stock card
        // dialog: 50, 45, 37, 30.
        assertEquals(Arrays.asList("Balance", "50", "45", "37", "30"), print("printStockCardButton", 600));
    }
}
