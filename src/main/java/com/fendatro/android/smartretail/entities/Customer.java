/*
 * Stores one customer keyed by the server id. The JSON constructor requires "Id" and tolerates
 * missing or null code and name.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer whose orders the store picks up or picks.
 */
@DatabaseTable(tableName = "Customer")
public class Customer {
    /**
     * The server id is the primary key, not generated on insert.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "name")
    private String name;

    public Customer() {
    }

    public Customer(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.isNull("Code") ? null : json.getString("Code");
        this.name = json.isNull("Name") ? null : json.getString("Name");
    }
}
