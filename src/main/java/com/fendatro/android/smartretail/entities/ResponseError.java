package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error the server reported for an upload (an entry of its AndroidErrorResponseDTO).
 */
@DatabaseTable(tableName = "ResponseError")
public class ResponseError {
    /**
     * ORMLite assigns the id on create, giving one row per reported error.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "message")
    private String message;

    public ResponseError() {
    }

    public ResponseError(JSONObject json) throws JSONException {
        // Message is the only field read; it is null when missing or JSON null.
        this.message = json.isNull("Message") ? null : json.getString("Message");
    }
}
