/*
 * Mutable holder filled through its setters, with no checks: the ids and quantities read 0 and the
 * strings null until set.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * A product line of a despatch note package with its package and the quantities sent and read.
 */
public class ItemFromBarcode {
    /**
     * Id of the package detail line; idOutboundDespatchNotePackage below is the id of the package
     * that holds it.
     */
    private long idOutboundDespatchNotePackageDetail;
    private long idOutboundDespatchNotePackage;
    /**
     * Product and store ids are kept as strings, unlike the numeric detail and package ids.
     */
    private String idProduct;
    private String idStore;
    /**
     * quantity is the units sent and quantityRead those read so far; nothing here keeps
     * quantityRead at or below quantity.
     */
    private int quantity;
    private int quantityRead;
    /**
     * EPC tied to the row, null until setEpc is called.
     */
    private String epc;

    public long getIdOutboundDespatchNotePackageDetail() {
        return idOutboundDespatchNotePackageDetail;
    }

    public void setIdOutboundDespatchNotePackageDetail(long idOutboundDespatchNotePackageDetail) {
        this.idOutboundDespatchNotePackageDetail = idOutboundDespatchNotePackageDetail;
    }

    public long getIdOutboundDespatchNotePackage() {
        return idOutboundDespatchNotePackage;
    }

    public void setIdOutboundDespatchNotePackage(long idOutboundDespatchNotePackage) {
        this.idOutboundDespatchNotePackage = idOutboundDespatchNotePackage;
    }

    public String getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public String getIdStore() {
        return idStore;
    }

    public void setIdStore(String idStore) {
        this.idStore = idStore;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantityRead() {
        return quantityRead;
    }

    public void setQuantityRead(int quantityRead) {
        this.quantityRead = quantityRead;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }
}
