/*
 * Represents one warehouse row, built from server JSON. It is linked to its store by an indexed
 * store id, so the warehouses of a store can be queried.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A warehouse that belongs to a store.
 */
@DatabaseTable(tableName = "StoreWarehouse")
public class StoreWarehouse {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "store_id", index = true)
    private long storeId;
    @DatabaseField(columnName = "description")
    private String description;

    public StoreWarehouse() {
    }

    public StoreWarehouse(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.storeId = json.getLong("StoreId");
        this.description = json.isNull("Description") ? null : json.getString("Description");
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the description as the display text, which is null when the JSON had no Description.
     */
    @Override
    public String toString() {
        return description;
    }
}
