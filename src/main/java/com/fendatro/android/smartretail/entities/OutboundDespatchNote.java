/*
 * Holds a despatch note row read from a server JSON object in which only Id is required. Because
 * the field uses id = true, the server's id is the primary key instead of a generated one.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A despatch note whose packages (boxes) the store receives.
 */
@DatabaseTable(tableName = "OutboundDespatchNote")
public class OutboundDespatchNote {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "expedition_number")
    private String expeditionNumber;

    public OutboundDespatchNote() {
    }

    public OutboundDespatchNote(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // isNull is true both for a missing key and for a JSON null, so either case leaves the
        // field null instead of holding any text.
        this.number = json.isNull("Number") ? null : json.optString("Number", null);
        this.expeditionNumber = json.isNull("ExpeditionNumber") ? null : json.optString("ExpeditionNumber", null);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setExpeditionNumber(String expeditionNumber) {
        this.expeditionNumber = expeditionNumber;
    }
}
