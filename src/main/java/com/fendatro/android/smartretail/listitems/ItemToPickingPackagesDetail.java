package com.fendatro.android.smartretail.listitems;

/**
 * A product in a picking package with the number of its EPCs in the package.
 */
public class ItemToPickingPackagesDetail {
    private final String productCode;
    private final int quantity;

    public ItemToPickingPackagesDetail(String productCode, int quantity) {
        this.productCode = productCode;
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // The row text is the product code with its EPC count in brackets, such as "<code> (5)".
        return productCode + " (" + quantity + ")";
    }
}
