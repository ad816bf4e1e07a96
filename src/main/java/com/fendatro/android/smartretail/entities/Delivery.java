/*
 * Stores one delivery header keyed by the server id, with an optional code. Its lines are
 * DeliveryDetail rows that point to it through delivery_id.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A supplier delivery (purchase order) that the store receives.
 */
@DatabaseTable(tableName = "Delivery")
public class Delivery {
    /**
     * The server id is the primary key, and DeliveryDetail.deliveryId refers to it.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;

    public Delivery() {
    }

    public Delivery(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.isNull("Code") ? null : json.getString("Code");
    }
}
