/*
 * Cell renderer that formats Date values, SQL date and timestamp subclasses included, and leaves
 * other values as they are.
 */
package renderer;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows dates as yyyy-MM-dd.
 */
public class DateRenderer extends DefaultTableCellRenderer {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void setValue(Object value) {
        // A timestamp shows only its day, and the time of day is dropped.
        super.setValue(value instanceof Date ? format.format(value) : value);
    }
}
