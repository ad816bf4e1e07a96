/*
 * Holds a picking line row keyed by the server id and indexed by its picking. The JSON constructor
 * requires Id, PickingId and Quantity. It sets the product, model, color and size ids to 0 when
 * missing, StateId to 1 when missing, and Location to null when missing or null. Selected is never
 * read from JSON and starts false.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a picking: a quantity of a product to pick from a location. State 1 is pending,
 * 2 paused, 4 prepared; selected marks the line the user is picking now.
 */
@DatabaseTable(tableName = "PickingDetail")
public class PickingDetail {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "picking_id", index = true)
    private long pickingId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "product_model_id")
    private long productModelId;
    @DatabaseField(columnName = "color_id")
    private long colorId;
    @DatabaseField(columnName = "size_id")
    private long sizeId;
    @DatabaseField(columnName = "quantity")
    private int quantity;
    @DatabaseField(columnName = "state_id")
    private long stateId;
    @DatabaseField(columnName = "location")
    private String location;
    /**
     * Only a setter exists, and nothing here clears the flag on other lines, so keeping a single
     * line selected per picking is up to the caller.
     */
    @DatabaseField(columnName = "selected")
    private boolean selected;

    public PickingDetail() {
    }

    public PickingDetail(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.pickingId = json.getLong("PickingId");
        this.productId = json.optLong("ProductId");
        this.productModelId = json.optLong("ProductModelId");
        this.colorId = json.optLong("ColorId");
        this.sizeId = json.optLong("SizeId");
        // getInt throws when Quantity is missing or cannot be read as a number, so such a line
        // fails to load instead of getting a quantity of 0.
        this.quantity = json.getInt("Quantity");
        this.stateId = json.optLong("StateId", 1);
        this.location = json.isNull("Location") ? null : json.getString("Location");
    }

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public long getProductModelId() {
        return productModelId;
    }

    public long getColorId() {
        return colorId;
    }

    public long getSizeId() {
        return sizeId;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public String getLocation() {
        return location;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
