/*
 * Mutable holder for one pickup line, filled through setters with no checks: ids and quantities
 * read 0, strings null and rfid false until set.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A line of a pickup with its product data; rfid tells whether the product is read by EPC or by
 * barcode.
 */
public class ItemToPickupDetail {
    private long id;
    /**
     * The product is identified both by its own id and by its model, colour and size ids, each a
     * separate long.
     */
    private long productId;
    private long productModelId;
    private long colorId;
    private long sizeId;
    private String productCode;
    /**
     * Extra barcodes are kept as one string and not split or parsed here.
     */
    private String productExtraBarcodes;
    /**
     * Left unset, rfid is false, so the line counts as a barcode-read product.
     */
    private boolean rfid;
    /**
     * quantity and preparedQuantity are separate counters; nothing here keeps preparedQuantity
     * between 0 and quantity.
     */
    private int quantity;
    private int preparedQuantity;
    /**
     * State id, 0 until setStateId is called.
     */
    private long stateId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getProductModelId() {
        return productModelId;
    }

    public void setProductModelId(long productModelId) {
        this.productModelId = productModelId;
    }

    public long getColorId() {
        return colorId;
    }

    public void setColorId(long colorId) {
        this.colorId = colorId;
    }

    public long getSizeId() {
        return sizeId;
    }

    public void setSizeId(long sizeId) {
        this.sizeId = sizeId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductExtraBarcodes() {
        return productExtraBarcodes;
    }

    public void setProductExtraBarcodes(String productExtraBarcodes) {
        this.productExtraBarcodes = productExtraBarcodes;
    }

    public boolean isRfid() {
        return rfid;
    }

    public void setRfid(boolean rfid) {
        this.rfid = rfid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPreparedQuantity() {
        return preparedQuantity;
    }

    /**
     * Takes any int, so a count above quantity or a negative one is stored as given.
     */
    public void setPreparedQuantity(int preparedQuantity) {
        this.preparedQuantity = preparedQuantity;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }
}
