package form;

import java.sql.ResultSet;

/**
 * Base of the program's windows. It keeps the result set that lookups cache on it.
 */
public class BaseForm extends javax.swing.JFrame {

    private ResultSet resultSet;

    public ResultSet getResultSet() {
        return resultSet;
    }

    public void setResultSet(ResultSet resultSet) {
        this.resultSet = resultSet;
    }
}
