/*
 * Maps one package of a pickup audit to a row of its ORMLite table and builds it from a server
 * JSON object. The JSON constructor fills only the id, EPC, customer and store. State, reception
 * date and wrong store start at 0 or null and change only through the setters.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A package checked in a pickup audit. The reception date marks it read; state 8 means it was
 * read in another store than its own (wrongReceptionStoreId).
 */
@DatabaseTable(tableName = "PickupAuditPackage")
public class PickupAuditPackage {
    /**
     * The primary key is the server's Id, set by the JSON constructor rather than generated by the
     * database.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "customer_id")
    private long customerId;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "package_state_id")
    private long packageStateId;
    @DatabaseField(columnName = "reception_date")
    private Date receptionDate;
    /**
     * Stays 0 unless setWrongReceptionStoreId is called, because the JSON constructor never sets
     * it.
     */
    @DatabaseField(columnName = "wrong_reception_store_id")
    private long wrongReceptionStoreId;

    /**
     * ORMLite needs this no-argument constructor to build the objects it reads from the table.
     */
    public PickupAuditPackage() {
    }

    public PickupAuditPackage(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.epc = json.getString("Epc");
        // optLong gives 0 when CustomerId is missing. The getLong and getString calls throw
        // JSONException instead, so Id, Epc and StoreId are required.
        this.customerId = json.optLong("CustomerId");
        this.storeId = json.getLong("StoreId");
    }

    public long getId() {
        return id;
    }

    public String getEpc() {
        return epc;
    }

    public long getCustomerId() {
        return customerId;
    }

    public long getPackageStateId() {
        return packageStateId;
    }

    public void setPackageStateId(long packageStateId) {
        this.packageStateId = packageStateId;
    }

    public void setReceptionDate(Date receptionDate) {
        this.receptionDate = receptionDate;
    }

    public void setWrongReceptionStoreId(long wrongReceptionStoreId) {
        this.wrongReceptionStoreId = wrongReceptionStoreId;
    }
}
