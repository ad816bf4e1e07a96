package com.fendatro.android.smartretail.listitems;

/**
 * A product row of the package being filled, with how many of its units were read and whether
 * one of them already belongs to another package.
 */
public class ItemToExpedition {
    private final long productId;
    private final String code;
    private final String description;
    private long quantity;
    private boolean productTagInAnotherPackage;
    /** EPC of the stored package that already holds one of the product's tags */
    private String anotherPackageEpc;

    /**
     * The arguments come in the order code, quantity, description, unlike the fields.
     */
    public ItemToExpedition(long productId, String code, long quantity, String description) {
        this.productId = productId;
        this.code = code;
        this.quantity = quantity;
        this.description = description;
    }

    public long getProductId() {
        return productId;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getAnotherPackageEpc() {
        return anotherPackageEpc;
    }

    public long getQuantity() {
        return quantity;
    }

    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }

    /**
     * This overload keeps any earlier anotherPackageEpc, even when the flag is cleared.
     */
    public void setProductTagInAnotherPackage(boolean productTagInAnotherPackage) {
        this.productTagInAnotherPackage = productTagInAnotherPackage;
    }

    /**
     * The flag and the holding package's EPC are set together.
     */
    public void setProductTagInAnotherPackage(boolean productTagInAnotherPackage, String anotherPackageEpc) {
        this.productTagInAnotherPackage = productTagInAnotherPackage;
        this.anotherPackageEpc = anotherPackageEpc;
    }
}
