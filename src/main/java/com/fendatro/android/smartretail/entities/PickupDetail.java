/*
 * Maps one product line of a pickup to a table row built from server JSON. The requested quantity
 * and state come from the server. The prepared quantity starts at 0 and, together with the state,
 * is updated locally through the setters.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product line of a pickup. State 1 is pending, 2 prepared, 3 cancelled, 4 partially cancelled.
 */
@DatabaseTable(tableName = "PickupDetail")
public class PickupDetail {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "pickup_id", index = true)
    private long pickupId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "quantity")
    private int quantity;
    /**
     * Not read from JSON, so it is 0 until setPreparedQuantity is called.
     */
    @DatabaseField(columnName = "prepared_quantity")
    private int preparedQuantity;
    @DatabaseField(columnName = "state_id")
    private long stateId;

    public PickupDetail() {
    }

    public PickupDetail(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.pickupId = json.getLong("PickupId");
        this.productId = json.getLong("ProductId");
        // Quantity is required; getInt throws JSONException when it is absent.
        this.quantity = json.getInt("Quantity");
        // The default 1 gives a line that arrives without StateId the pending state. For example,
        // {"Id":5,"PickupId":2,"ProductId":9,"Quantity":3} gives stateId 1.
        this.stateId = json.optLong("StateId", 1);
    }

    public long getPickupId() {
        return pickupId;
    }

    public long getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPreparedQuantity() {
        return preparedQuantity;
    }

    public void setPreparedQuantity(int preparedQuantity) {
        this.preparedQuantity = preparedQuantity;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }
}
