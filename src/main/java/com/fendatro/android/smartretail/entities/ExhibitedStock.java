/*
 * Stores one exhibition header keyed by the server id and tied to a store. Its lines are
 * ExhibitedStockDetail rows.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The exhibition (stock on display) that a store must keep.
 */
@DatabaseTable(tableName = "ExhibitedStock")
public class ExhibitedStock {
    /**
     * The server id is the primary key, and ExhibitedStockDetail.exhibitedStockId refers to it.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "store_id")
    private long storeId;

    public ExhibitedStock() {
    }

    public ExhibitedStock(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.storeId = json.getLong("StoreId");
    }

    public long getId() {
        return id;
    }
}
