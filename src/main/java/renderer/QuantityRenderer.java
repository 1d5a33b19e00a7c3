package renderer;

/**
 * Shows quantities right-aligned as #,##0.##.
 */
public class QuantityRenderer extends AmountRenderer {

    public QuantityRenderer() {
        super("#,##0.##");
    }
}
