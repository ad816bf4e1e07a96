/*
 * Holds a picking row keyed by the server id, read from JSON in which Id and StoreId are required.
 * Code is null when it is missing or JSON null, and DestinationStoreId defaults to 0. Picking time
 * is not read from JSON and stays null until setPickingTime is called.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picking order of the store: its details are picked into packages and uploaded.
 * State 1 is pending, 2 prepared.
 */
@DatabaseTable(tableName = "Picking")
public class Picking {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "destination_store_id")
    private long destinationStoreId;
    @DatabaseField(columnName = "state_id")
    private long stateId;
    @DatabaseField(columnName = "picking_time")
    private String pickingTime;

    public Picking() {
    }

    public Picking(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.isNull("Code") ? null : json.getString("Code");
        this.storeId = json.getLong("StoreId");
        this.destinationStoreId = json.optLong("DestinationStoreId");
        // A missing StateId gives 1, so a picking that arrives from the server without a state
        // counts as pending.
        this.stateId = json.optLong("StateId", 1);
    }

    public long getId() {
        return id;
    }

    public long getDestinationStoreId() {
        return destinationStoreId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public String getPickingTime() {
        return pickingTime;
    }

    public void setPickingTime(String pickingTime) {
        this.pickingTime = pickingTime;
    }
}
