/*
 * Holds a despatch note package row keyed by the server id and found by package EPC through the
 * indexed epc column. The JSON constructor reads only Id and Epc, both required, and leaves the
 * parent note id at 0. The caller must call setIdOutboundDespatchNote before storing the row for
 * it to be found by note.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package (box) of a despatch note, known by its package EPC.
 */
@DatabaseTable(tableName = "OutboundDespatchNotePackage")
public class OutboundDespatchNotePackage {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "id_outbound_despatch_note", index = true)
    private long idOutboundDespatchNote;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;

    public OutboundDespatchNotePackage() {
    }

    public OutboundDespatchNotePackage(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.epc = json.getString("Epc");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdOutboundDespatchNote(long idOutboundDespatchNote) {
        this.idOutboundDespatchNote = idOutboundDespatchNote;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }
}
