/*
 * Holds a customer order row keyed by the server id, read from JSON in which Id, OrderNote and
 * StoreId are required. When missing, CustomerId defaults to 0, StateId to 1 and CanBePartial to
 * false, and both dates go through parseDate. Cancellation reason and seller code are not read
 * from JSON and stay 0 and null until their setters run.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A customer order to prepare in the store. State 1 is pending, 2 prepared, 3 cancelled.
 */
@DatabaseTable(tableName = "Pickup")
public class Pickup {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "order_note")
    private String orderNote;
    @DatabaseField(columnName = "customer_id")
    private long customerId;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "state_id")
    private long stateId;
    @DatabaseField(columnName = "can_be_partial")
    private boolean canBePartial;
    @DatabaseField(columnName = "date")
    private Date date;
    @DatabaseField(columnName = "expiration_date")
    private Date expirationDate;
    @DatabaseField(columnName = "cancellation_reason_id")
    private int cancellationReasonId;
    @DatabaseField(columnName = "seller_code")
    private String sellerCode;

    public Pickup() {
    }

    /**
     * Dates come as "yyyy-MM-dd'T'HH:mm:ss"; a pickup without expiration date never expires.
     */
    public Pickup(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.orderNote = json.getString("OrderNote");
        this.customerId = json.optLong("CustomerId");
        this.storeId = json.getLong("StoreId");
        this.stateId = json.optLong("StateId", 1);
        this.canBePartial = json.optBoolean("CanBePartial");
        this.date = parseDate(json, "Date");
        this.expirationDate = parseDate(json, "ExpirationDate");
    }

    /**
     * Returns null when the key is missing or JSON null. A ParseException is turned into a
     * JSONException naming the key, so a bad date fails the constructor like any other malformed
     * field. A new SimpleDateFormat is built on each call, so no instance is shared between
     * threads, which that class does not support. The pattern carries no zone, so the text is read
     * in the device's default time zone, and the same text can mean different instants on devices
     * in different zones.
     */
    private static Date parseDate(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        try {
            // parse(String) reads only as much text as the pattern needs, so trailing fractional
            // seconds or a zone suffix are ignored rather than rejected.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(json.getString(key));
        } catch (ParseException e) {
            throw new JSONException(key + ": " + e.getMessage());
        }
    }

    public long getId() {
        return id;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public long getCustomerId() {
        return customerId;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public Date getDate() {
        return date;
    }

    public boolean canBePartial() {
        return canBePartial;
    }

    public int getCancellationReasonId() {
        return cancellationReasonId;
    }

    public void setCancellationReasonId(int cancellationReasonId) {
        this.cancellationReasonId = cancellationReasonId;
    }

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }
}
