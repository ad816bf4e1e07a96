/*
 * Holds a package unit row keyed by a given id and indexed by package and by EPC, so a read tag or
 * all of a package's units can be looked up. Both JSON constructors require PackageId, default
 * ProductId to 0, and leave Epc null when it is missing or null. Received, reception date and
 * barcode never come from JSON and start as false or null until set.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A unit (product EPC, or barcode read) in a package. Received marks the units read in a
 * reception.
 */
@DatabaseTable(tableName = "PackageEpc")
public class PackageEpc {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "package_id", index = true)
    private long packageId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "barcode")
    private String barcode;
    @DatabaseField(columnName = "received")
    private boolean received;
    @DatabaseField(columnName = "reception_date")
    private Date receptionDate;

    public PackageEpc() {
    }

    public PackageEpc(JSONObject json) throws JSONException {
        // The id comes from the JSON's own Id. getLong runs before the delegated constructor, so a
        // missing Id throws before any field is set.
        this(json, json.getLong("Id"));
    }

    /**
     * A unit of a package line; the lines without EPCs (read by barcode) come once per unit, each
     * with its own id.
     */
    public PackageEpc(JSONObject json, long id) throws JSONException {
        // Because the id comes from the caller rather than the JSON, a barcode line that stands
        // for three units can become three rows. Each row gets its own caller-chosen id and shares
        // the same PackageId and ProductId.
        this.id = id;
        this.packageId = json.getLong("PackageId");
        this.productId = json.optLong("ProductId");
        this.epc = json.isNull("Epc") ? null : json.optString("Epc", null);
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public Date getReceptionDate() {
        return receptionDate;
    }

    public void setReceptionDate(Date receptionDate) {
        this.receptionDate = receptionDate;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
