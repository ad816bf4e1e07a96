/*
 * Mutable row filled field by field through setters with no validation: the numbers read 0, the
 * flags false and the strings null until set. What id and code name depends on the list that fills
 * the row, since the group lists reuse it for products and stores.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A row of the picking lists: a picking detail with its product data and counts (units to pick,
 * EPCs read, EPCs in the package in preparation). The group picking lists reuse it for products
 * and for destination stores.
 */
public class ItemToPickingDetail {
    private long id;
    private String code;
    /**
     * Selection flag carried on the row itself, false on a new row.
     */
    private boolean selected;
    /**
     * state is a plain int code; this class gives its values no meaning or range.
     */
    private int state;
    /**
     * Location is free text, null until set.
     */
    private String location;
    /**
     * The product model, colour and size each come as a code and a description; the descriptions
     * have getters for display.
     */
    private String productModelCode;
    private String productModelDescription;
    private String productModelModel;
    private String productModelMaterial;
    private String colorCode;
    private String colorDescription;
    private String sizeCode;
    private String sizeDescription;
    private String groupCode;
    private String groupDescription;
    /**
     * inPreparation, total and readed are independent counters; nothing here keeps readed or
     * inPreparation within total, so any bound is up to the code that fills the row.
     */
    private int inPreparation;
    private int total;
    private int readed;
    /**
     * Paused flag, false on a new row.
     */
    private boolean paused;
    /**
     * Packages are held as one string, not a list, so no per-package parsing happens here.
     */
    private String packages;
    /**
     * Omit-colour flag for the product, false until set.
     */
    private boolean productOmitColorInPicking;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setProductModelCode(String productModelCode) {
        this.productModelCode = productModelCode;
    }

    public String getProductModelDescription() {
        return productModelDescription;
    }

    public void setProductModelDescription(String productModelDescription) {
        this.productModelDescription = productModelDescription;
    }

    public void setProductModelModel(String productModelModel) {
        this.productModelModel = productModelModel;
    }

    public void setProductModelMaterial(String productModelMaterial) {
        this.productModelMaterial = productModelMaterial;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getColorDescription() {
        return colorDescription;
    }

    public void setColorDescription(String colorDescription) {
        this.colorDescription = colorDescription;
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public int getInPreparation() {
        return inPreparation;
    }

    public void setInPreparation(int inPreparation) {
        this.inPreparation = inPreparation;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getReaded() {
        return readed;
    }

    /**
     * Accepts any value, including one above total or negative.
     */
    public void setReaded(int readed) {
        this.readed = readed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setProductOmitColorInPicking(boolean productOmitColorInPicking) {
        this.productOmitColorInPicking = productOmitColorInPicking;
    }
}
