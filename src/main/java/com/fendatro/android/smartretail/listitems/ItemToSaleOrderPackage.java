/*
 * Immutable pair of a scanned package barcode and its sale order id, set once by the constructor
 * and only read afterwards.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A scanned sale order package waiting for approval.
 */
public class ItemToSaleOrderPackage {
    private final String barcode;
    private final long saleOrderId;

    public ItemToSaleOrderPackage(String barcode, long saleOrderId) {
        this.barcode = barcode;
        this.saleOrderId = saleOrderId;
    }

    public String getBarcode() {
        return barcode;
    }

    public long getSaleOrderId() {
        return saleOrderId;
    }
}
