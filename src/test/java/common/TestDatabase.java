/*
 * Tests share one lazily opened entity manager. reset leaves the database with known content:
 * every table is emptied, then the fixed base rows and the test's own statements go in. The GUI
 * helpers find a named component by depth-first search and poll for a shown window of a given
 * type. They also run code on the event thread and wait for it, and turn a table's shown rows into
 * strings that can be compared.
 */
package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Test helper: empties the database's tables and inserts a test's rows, finds components and
 * windows, and reads tables.
 */
public class TestDatabase {

    /**
     * Created on the first call to entityManager() and returned by every later call.
     */
    private static EntityManager entityManager;

    /** Sites, groups, units, items and document headers that the movements refer to. */
    private static final String[] BASE = {
        "INSERT INTO system VALUES (1)",
        "INSERT INTO site VALUES ('S1','Main Warehouse'),('S2','Branch')",
        "INSERT INTO itemgroup VALUES ('MEAT','Meat'),('SUP','Supplies'),('DISCOUNT','Discount')",
        "INSERT INTO unitofmeasure VALUES ('BOX','Box'),('PC','Piece'),('KG','Kilo')",
        "INSERT INTO supplier VALUES ('SUP1','Acme Trading'),('SUP2','Best Foods')",
        "INSERT INTO customer VALUES ('C1','Juan Store'),('C2','Maria Mart')",
        "INSERT INTO item VALUES ('I1','MEAT','Beef','Beef Loin','KG',350,300,'A'),('I2','SUP','Box','Cardboard Box','BOX',120,100,'A'),"
        + "('I3','SUP','Pack','Pack of 6 boxes','BOX',700,600,'A'),('I4','SUP','Old','Retired item','BOX',1,1,'I')",
        "INSERT INTO itemunit VALUES ('I2','PC',12)",
        "INSERT INTO itemitem VALUES ('I3','I2',6)",
        "INSERT INTO receivingsummary VALUES ('R1','SUP1','2026-12-01','OR-100','admin','A')",
        "INSERT INTO receivingreturn VALUES ('RR1','SUP1','2026-12-03','damaged','admin','A')",
        "INSERT INTO withdrawalsummary VALUES ('W1','C1','SO','2026-12-04','DR-1','admin','A'),"
        + "('W2','C1','DR','2026-12-05','DR-2','admin','A'),('W3','C2','SO','2026-12-06','DR-3','admin','C')",
        "INSERT INTO withdrawalreturn VALUES ('WR1','C1','2026-12-07','wrong cut','admin','A')",
        "INSERT INTO salesordersummary VALUES ('SO1','C2','S1','2026-12-08','admin','A')",
        "INSERT INTO transfersummary VALUES ('T1','S1','S2','2026-12-09','restock','admin','A')"
    };

    /** Receipts at S1: 50 KG of I1, 24 pieces of I2, 2 boxes of I3 (6 of I2 each), 5 of inactive I4. */
    public static final String RECEIVED = "INSERT INTO receiving VALUES (1,'R1','I1',50,0,'KG','S1'),(2,'R1','I2',24,0,'PC','S1'),"
            + "(3,'R1','I3',2,0,'BOX','S1'),(4,'R1','I4',5,0,'BOX','S1')";

    public static EntityManager entityManager() {
        if (entityManager == null) {
            entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        }
        return entityManager;
    }

    /**
     * Empties every table, then inserts the base rows and the given statements.
     */
    public static void reset(String... statements) throws Exception {
        EntityManager em = entityManager();
        em.getTransaction().begin();
        Connection connection = em.unwrap(Connection.class);
        Statement statement = connection.createStatement();
        List<String> tables = new ArrayList<String>();
        // SHOW TABLES lists the current schema's tables, so a newly added table is emptied without
        // any change here.
        ResultSet resultSet = statement.executeQuery("SHOW TABLES");
        while (resultSet.next()) {
            tables.add(resultSet.getString(1));
        }
        for (String table : tables) {
            // In MySQL, TRUNCATE commits implicitly, so the emptying stands even if a later insert
            // fails and the transaction cannot roll it back.
            statement.execute("TRUNCATE TABLE " + table);
        }
        // Base rows go in first because a test's rows, such as RECEIVED, refer to their sites,
        // items and document headers.
        for (String sql : BASE) {
            statement.execute(sql);
        }
        for (String sql : statements) {
            statement.execute(sql);
        }
        em.getTransaction().commit();
        // Clearing detaches every cached entity, so later finds read the rows just inserted rather
        // than ones left from before.
        em.clear();
    }

    /**
     * A match inside an earlier child wins over a later sibling, and null comes back when no
     * component has the name. The cast to T is unchecked, so a wrong type fails only where the
     * result is used.
     */
    public static <T extends Component> T find(Container container, String name) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = find((Container) component, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a window of the type to show, as a modal dialog opened by invokeLater does.
     */
    public static <T extends Window> T waitFor(Class<T> type) throws Exception {
        // Polls 200 times, 50 ms apart, so it waits about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return (T) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /**
     * invokeAndWait blocks until the runnable finishes, and it throws if called from the event
     * thread itself.
     */
    public static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * The rows as shown, each the given columns' values joined by spaces, numbers without
     * trailing zeros.
     */
    public static List<String> rows(JTable table, int... columns) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (int column : columns) {
                Object value = table.getValueAt(i, column);
                if (value instanceof Number) {
                    // Going through BigDecimal's text drops trailing zeros, so 2.00 gives 2, and
                    // toPlainString avoids exponent form, so 10.0 gives 10 rather than 1E+1.
                    value = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
                }
                // Cells are joined by spaces, so with columns 0 and 2 a row reads like S1 14.
                sb.append(sb.length() > 0 ? " " : "").append(value);
            }
            rows.add(sb.toString());
        }
        return rows;
    }
}
