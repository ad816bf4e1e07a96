/*
 * Maps one product EPC of an audited package to a table row, linked to its package through
 * packageId. The server JSON supplies only the ids and the EPC; received and receptionDate are set
 * locally.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A product EPC of a package checked in a pickup audit; received marks it read.
 */
@DatabaseTable(tableName = "PickupAuditPackageEpc")
public class PickupAuditPackageEpc {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * Indexed so that all EPCs of one package can be selected by this column.
     */
    @DatabaseField(columnName = "package_id", index = true)
    private long packageId;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    /**
     * Starts false for every row built from JSON and changes only through setReceived.
     */
    @DatabaseField(columnName = "received")
    private boolean received;
    @DatabaseField(columnName = "reception_date")
    private Date receptionDate;

    public PickupAuditPackageEpc() {
    }

    /**
     * Id, PackageId and Epc are all required; a missing key throws JSONException.
     */
    public PickupAuditPackageEpc(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.packageId = json.getLong("PackageId");
        this.epc = json.getString("Epc");
    }

    public long getPackageId() {
        return packageId;
    }

    public String getEpc() {
        return epc;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public void setReceptionDate(Date receptionDate) {
        this.receptionDate = receptionDate;
    }
}
