/*
 * Plain data holder for one line of a receiving list. It holds ids for the item, its product, its
 * store and its package state, plus a description and the pending and received unit counts. Each
 * field is read and written through its own getter and setter, with no checks.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A package, or a product of a package, to receive: how many units are still pending and how
 * many were received.
 */
public class ItemToReceive {
    private long id;
    private String description;
    private long productId;
    private long storeId;
    private long packageStateId;
    /**
     * The two counts are stored as given. Nothing here keeps pending and received in step or at
     * zero or above, so callers own that rule.
     */
    private int quantityPending;
    private int quantityReceived;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getPackageStateId() {
        return packageStateId;
    }

    public void setPackageStateId(long packageStateId) {
        this.packageStateId = packageStateId;
    }

    public int getQuantityPending() {
        return quantityPending;
    }

    public void setQuantityPending(int quantityPending) {
        this.quantityPending = quantityPending;
    }

    public int getQuantityReceived() {
        return quantityReceived;
    }

    public void setQuantityReceived(int quantityReceived) {
        this.quantityReceived = quantityReceived;
    }
}
