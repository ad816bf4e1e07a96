/*
 * Holds an expected product EPC row keyed by the server id and indexed both by package and by EPC,
 * so a read tag can be matched to its expected unit. The JSON constructor requires Id and Epc,
 * sets ProductId to 0 when it is missing, and leaves the package id at 0 for the caller to set.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product EPC expected in a despatch note package; read marks it received.
 */
@DatabaseTable(tableName = "OutboundDespatchNotePackageEpc")
public class OutboundDespatchNotePackageEpc {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "id_outbound_despatch_note_package", index = true)
    private long idOutboundDespatchNotePackage;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "product_id")
    private long productId;
    /**
     * Starts false, and setRead can only set it to true, so this class offers no way to mark a
     * unit unread once it has been read.
     */
    @DatabaseField(columnName = "read")
    private boolean read;

    public OutboundDespatchNotePackageEpc() {
    }

    public OutboundDespatchNotePackageEpc(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.epc = json.getString("Epc");
        this.productId = json.optLong("ProductId");
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdOutboundDespatchNotePackage(long idOutboundDespatchNotePackage) {
        this.idOutboundDespatchNotePackage = idOutboundDespatchNotePackage;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setRead() {
        this.read = true;
    }
}
