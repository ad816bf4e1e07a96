/*
 * Keeps one reason for a stock difference, loaded from server JSON with its Id as the primary key.
 * Its description doubles as the display text.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reason that can be given for a stock difference.
 */
@DatabaseTable(tableName = "StockAdjustmentDiffMotive")
public class StockAdjustmentDiffMotive {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "description")
    private String description;

    public StockAdjustmentDiffMotive() {
    }

    /**
     * Both Id and Description are required here; a missing key makes the constructor throw
     * JSONException.
     */
    public StockAdjustmentDiffMotive(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.description = json.getString("Description");
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return description;
    }
}
