/*
 * Stores one checkpoint keyed by the server's id. The JSON constructor requires only "Id" and lets
 * code and description be absent or JSON null.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A checkpoint (printing and control point) where deliveries are registered.
 */
@DatabaseTable(tableName = "Checkpoint")
public class Checkpoint {
    /**
     * The server id is the primary key, not a generated one.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "description")
    private String description;

    public Checkpoint() {
    }

    public Checkpoint(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // isNull is true for a missing key as well as for JSON null, so either case leaves the
        // field null instead of making getString throw.
        this.code = json.isNull("Code") ? null : json.getString("Code");
        this.description = json.isNull("Description") ? null : json.getString("Description");
    }
}
