/*
 * Holds a package row keyed by the server id, built either from server JSON or field by field
 * through setters. The JSON constructor requires Id and Epc, treats Barcode and OrderNoteCode as
 * optional text, treats CustomerId and StoreId as optional numbers that default to 0, and takes
 * the pickUp flag from the caller. State, pickup id, reception date, wrong-reception store and
 * pickup identification are not read from JSON and stay 0 or null until set.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A package (box) the store receives, hands to a customer, or prepares for a pickup. Reception:
 * 1 pending, 2 or 4 found, 8 received in the wrong store. Pickup in store: 3 pending, 4 received,
 * 5 notified, 6 delivered, 10 cancelled by the customer, 12 anticipated, 14 e-commerce egress not
 * uploaded, 15 pending e-commerce expedition, 16 e-commerce egress expedited, 17 pending
 * approval. Pickup preparation: 9 in preparation, 7 prepared.
 */
@DatabaseTable(tableName = "Package")
public class Package {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "barcode")
    private String barcode;
    /**
     * Not read from JSON, so a package built from JSON has state 0, which is none of the listed
     * states, until setPackageStateId is called.
     */
    @DatabaseField(columnName = "package_state_id")
    private long packageStateId;
    /**
     * There is no getter or setter for this field, and only the two-argument constructor assigns
     * it. A package built through the no-argument constructor and the setters therefore keeps
     * false.
     */
    @DatabaseField(columnName = "pick_up")
    private boolean pickUp;
    @DatabaseField(columnName = "pickup_id", index = true)
    private long pickupId;
    @DatabaseField(columnName = "customer_id")
    private long customerId;
    @DatabaseField(columnName = "order_note_code")
    private String orderNoteCode;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "reception_date")
    private Date receptionDate;
    /**
     * Kept separate from storeId, so both the package's own store and the store that received it
     * by mistake can be recorded. A value of 0 means it was never set.
     */
    @DatabaseField(columnName = "wrong_reception_store_id")
    private long wrongReceptionStoreId;
    @DatabaseField(columnName = "pickup_identification")
    private String pickupIdentification;

    public Package() {
    }

    /**
     * Shorthand for the reception case, passing pickUp as false.
     */
    public Package(JSONObject json) throws JSONException {
        this(json, false);
    }

    /**
     * @param pickUp true for the packages a customer picks up in the store.
     */
    public Package(JSONObject json, boolean pickUp) throws JSONException {
        this.id = json.getLong("Id");
        this.epc = json.getString("Epc");
        this.barcode = json.isNull("Barcode") ? null : json.optString("Barcode", null);
        // optLong returns 0 when CustomerId is missing or not numeric, and StoreId below behaves
        // the same way, so 0 here stands for an unknown id.
        this.customerId = json.optLong("CustomerId");
        this.orderNoteCode = json.isNull("OrderNoteCode") ? null : json.optString("OrderNoteCode", null);
        this.storeId = json.optLong("StoreId");
        this.pickUp = pickUp;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getPackageStateId() {
        return packageStateId;
    }

    public void setPackageStateId(long packageStateId) {
        this.packageStateId = packageStateId;
    }

    public void setPickupId(long pickupId) {
        this.pickupId = pickupId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setOrderNoteCode(String orderNoteCode) {
        this.orderNoteCode = orderNoteCode;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public Date getReceptionDate() {
        return receptionDate;
    }

    public void setReceptionDate(Date receptionDate) {
        this.receptionDate = receptionDate;
    }

    public long getWrongReceptionStoreId() {
        return wrongReceptionStoreId;
    }

    public void setWrongReceptionStoreId(long wrongReceptionStoreId) {
        this.wrongReceptionStoreId = wrongReceptionStoreId;
    }

    public String getPickupIdentification() {
        return pickupIdentification;
    }

    public void setPickupIdentification(String pickupIdentification) {
        this.pickupIdentification = pickupIdentification;
    }
}
