package com.fendatro.android.smartretail.core;

import com.fendatro.android.smartretail.enumerators.COMPONENT;

/**
 * What a read EPC or barcode says about a product: the product (id 0 when no stored product
 * matches), its model, colour, size and group, and for SGTIN tags the component of the garment.
 */
public class ProductInfo {
    /**
     * Ids are primitives that start at 0, so an id that was never set reads the same as a product
     * that matched nothing.
     */
    private long id;
    /**
     * The strings stay null until their setters run.
     */
    private String code;
    private String extracodes;
    private long productModelId;
    private long colorId;
    private long sizeId;
    private long groupId;
    private boolean inventoriable;
    /**
     * Null unless setComponent is called; per the class comment only SGTIN tags carry a component.
     */
    private COMPONENT component;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The product's external code (the Product extra_barcodes column).
     */
    public String getExtracodes() {
        return extracodes;
    }

    public void setExtracodes(String extracodes) {
        this.extracodes = extracodes;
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

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setInventoriable(boolean inventoriable) {
        this.inventoriable = inventoriable;
    }

    public COMPONENT getComponent() {
        return component;
    }

    public void setComponent(COMPONENT component) {
        this.component = component;
    }
}
