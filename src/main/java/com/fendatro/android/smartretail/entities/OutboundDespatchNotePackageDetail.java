/*
 * Holds a despatch note package line that is built entirely through setters, since there is no
 * JSON constructor. The id is generated on insert, so setId is only useful to point an object at a
 * row that already exists, for example before an update.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product line of a despatch note package: the quantity sent and the quantity received. The
 * package EPC (tempEpc) links it to its package before the package id is known.
 */
@DatabaseTable(tableName = "OutboundDespatchNotePackageDetail")
public class OutboundDespatchNotePackageDetail {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * This column is indexed for fetching a package's lines. It stays 0 until
     * setIdOutboundDespatchNotePackage is called, so a row stored earlier is linked only through
     * its tempEpc.
     */
    @DatabaseField(columnName = "id_outbound_despatch_note_package", index = true)
    private long idOutboundDespatchNotePackage;
    @DatabaseField(columnName = "id_product")
    private String idProduct;
    @DatabaseField(columnName = "id_store")
    private int idStore;
    /**
     * quantity and receivedQuantity are independent ints with no check between them. A line sent
     * as 3 and received as 2 is one unit short, and working out that difference is left to the
     * caller.
     */
    @DatabaseField(columnName = "quantity")
    private int quantity;
    @DatabaseField(columnName = "received_quantity")
    private int receivedQuantity;
    @DatabaseField(columnName = "temp_epc")
    private String tempEpc;

    public OutboundDespatchNotePackageDetail() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdOutboundDespatchNotePackage(long idOutboundDespatchNotePackage) {
        this.idOutboundDespatchNotePackage = idOutboundDespatchNotePackage;
    }

    public void setIdProduct(String idProduct) {
        this.idProduct = idProduct;
    }

    public void setIdStore(int idStore) {
        this.idStore = idStore;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReceivedQuantity(int receivedQuantity) {
        this.receivedQuantity = receivedQuantity;
    }

    public String getTempEpc() {
        return tempEpc;
    }

    public void setTempEpc(String tempEpc) {
        this.tempEpc = tempEpc;
    }
}
