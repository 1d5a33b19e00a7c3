package example;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

import lookup.ItemDialog;
import lookup.ItemSiteDialog;
import lookup.LookupDialog;
import lookup.PurchasingDialog;
import lookup.SalesorderDialog;
import lookup.WithdrawalAddDialog;
import lookup.WithdrawalDialog;

/**
 * Does a calling form's part: opens the lookup named by the first argument with the codes that
 * follow ("-" for none), and prints the keys chosen when it closes.
 *
 * item [SITE] | itemsite SITE | purchasing [SUPPLIER [SITE]] | salesorder [CUSTOMER [SITE]] |
 * withdrawal [CUSTOMER [SITE [payment]]] | withdrawaladd [CUSTOMER [SITE [payment]]]
 */
public class LookupExample {

    public static void main(String[] args) {
        EntityManager entityManager = Persistence.createEntityManagerFactory("PU").createEntityManager();
        String lookup = args.length > 0 ? args[0] : "item";
        boolean payment = "payment".equals(code(args, 3));
        LookupDialog dialog;
        if (lookup.equals("itemsite")) {
            dialog = new ItemSiteDialog(null, code(args, 1), entityManager);
        } else if (lookup.equals("purchasing")) {
            dialog = new PurchasingDialog(null, code(args, 1), code(args, 2), entityManager);
        } else if (lookup.equals("salesorder")) {
            dialog = new SalesorderDialog(null, code(args, 1), code(args, 2), null, entityManager);
        } else if (lookup.equals("withdrawal")) {
            dialog = new WithdrawalDialog(null, code(args, 1), payment, code(args, 2), null, entityManager);
        } else if (lookup.equals("withdrawaladd")) {
            dialog = new WithdrawalAddDialog(null, code(args, 1), payment, code(args, 2), null, entityManager);
        } else {
            dialog = new ItemDialog(null, code(args, 1), null, entityManager);
        }
        dialog.loadData();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        System.out.println("Chosen: " + dialog.getPrimaryKeyList());
        System.exit(0);
    }

    private static String code(String[] args, int index) {
        return args.length > index && !args[index].equals("-") ? args[index] : null;
    }
}
