package com.fendatro.android.smartretail.dtos;

/**
 * A request for a wildcard tag: the product and series it is for, in a store.
 */
public class WildcardTagAssociateDTO {
    private final long productId;
    /**
     * Kept as text, so a series code keeps any leading zeros.
     */
    private final String serie;
    private final long storeId;
    private final String sku;

    /**
     * No argument is checked, so a null serie or sku passes through as given.
     */
    public WildcardTagAssociateDTO(long productId, String serie, long storeId, String sku) {
        this.productId = productId;
        this.serie = serie;
        this.storeId = storeId;
        this.sku = sku;
    }

    public long getProductId() {
        return productId;
    }

    public String getSerie() {
        return serie;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getSku() {
        return sku;
    }
}
