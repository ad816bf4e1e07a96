/*
 * Stores one expected product line of a delivery, with its quantity. Every key is required, so a
 * JSON object missing any of them throws JSONException.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expected product line of a delivery.
 */
@DatabaseTable(tableName = "DeliveryDetail")
public class DeliveryDetail {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * Holds the Delivery id that this line belongs to.
     */
    @DatabaseField(columnName = "delivery_id")
    private long deliveryId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "quantity")
    private long quantity;

    public DeliveryDetail() {
    }

    public DeliveryDetail(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.deliveryId = json.getLong("DeliveryId");
        this.productId = json.getLong("ProductId");
        // Read with getLong, which throws when "Quantity" is missing or cannot be read as a
        // number.
        this.quantity = json.getLong("Quantity");
    }

    public long getId() {
        return id;
    }
}
