/*
 * Maps one product of an order note to pre-pick to a table row. The batch number and expiration
 * time come from the caller rather than from each item's JSON, so every item built in one call
 * with the same arguments shares them.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of an order note to pre-pick, with the batch the order note came in.
 */
@DatabaseTable(tableName = "PrePicking")
public class PrePicking {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "batch_number")
    private long batchNumber;
    @DatabaseField(columnName = "expiration_time")
    private double expirationTime;
    @DatabaseField(columnName = "order_note_id", index = true)
    private long orderNoteId;
    @DatabaseField(columnName = "product_id")
    private long productId;

    public PrePicking() {
    }

    /**
     * Id, OrderNoteId and ProductId are read from the item JSON and each one throws JSONException
     * if missing. The two leading arguments are stored as given.
     */
    public PrePicking(long batchNumber, double expirationTime, JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.batchNumber = batchNumber;
        this.expirationTime = expirationTime;
        this.orderNoteId = json.getLong("OrderNoteId");
        this.productId = json.getLong("ProductId");
    }

    public long getId() {
        return id;
    }

    public long getBatchNumber() {
        return batchNumber;
    }

    public long getOrderNoteId() {
        return orderNoteId;
    }

    public long getProductId() {
        return productId;
    }
}
