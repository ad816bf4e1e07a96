/*
 * Stores one package expected in an intermediate reception, keyed by the server id and indexed by
 * EPC. Only the read flag changes afterwards.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package expected in an intermediate reception; read marks the packages whose EPC was read.
 */
@DatabaseTable(tableName = "IntermediateReceptionPackage")
public class IntermediateReceptionPackage {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * Indexed so that rows can be looked up by EPC.
     */
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    /**
     * Not in the JSON, so each package starts unread until setRead(true) is called.
     */
    @DatabaseField(columnName = "read")
    private boolean read;

    public IntermediateReceptionPackage() {
    }

    public IntermediateReceptionPackage(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.epc = json.getString("Epc");
    }

    public long getId() {
        return id;
    }

    public String getEpc() {
        return epc;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
