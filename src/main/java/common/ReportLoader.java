package common;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.view.JasperViewer;

/**
 * Fills the report design report/NAME.jrxml and shows it in the viewer, which closes without
 * ending the program.
 */
public class ReportLoader {

    /**
     * Fills the report from the rows of the model, its fields named as the columns.
     */
    public static void loadReport(String name, TableModel model) throws JRException {
        show(JasperFillManager.fillReport(compile(name), null, new JRTableModelDataSource(model)));
    }

    /**
     * Fills the report by its own query over the entity manager's connection.
     */
    public static void loadReport(String name, Map parameters, EntityManager entityManager) throws JRException {
        boolean close = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            close = true;
        }
        try {
            show(JasperFillManager.fillReport(compile(name), parameters, entityManager.unwrap(java.sql.Connection.class)));
        } finally {
            if (close) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    private static JasperReport compile(String name) throws JRException {
        return JasperCompileManager.compileReport(ReportLoader.class.getResourceAsStream("/report/" + name + ".jrxml"));
    }

    private static void show(JasperPrint print) {
        JasperViewer.viewReport(print, false);
    }
}
