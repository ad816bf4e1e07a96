/*
 * Stores one cancellation reason keyed by the server's id. The JSON constructor copies both
 * fields, and ORMLite uses the empty constructor.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reason a pickup can be cancelled with.
 */
@DatabaseTable(tableName = "CancellationReasons")
public class CancellationReasons {
    /**
     * Not generated: the server id is the primary key, so storing the same id again addresses the
     * same row.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "description")
    private String description;

    public CancellationReasons() {
    }

    /**
     * Both keys are required, and getLong or getString throws JSONException if either is missing.
     */
    public CancellationReasons(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.description = json.getString("Description");
    }
}
