/*
 * Maps a printer label template, keyed by the server Id, to a table row filled from server JSON.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ZPL label template for the price printer; its %VARIABLES% are filled before printing.
 */
@DatabaseTable(tableName = "PrinterLabel")
public class PrinterLabel {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    /**
     * Holds the ZPL text as received; it is stored unchanged, and any filling of variables happens
     * outside this class.
     */
    @DatabaseField(columnName = "zpl")
    private String zpl;

    public PrinterLabel() {
    }

    /**
     * Id, Code and Zpl are all required; getString and getLong throw JSONException when a key is
     * missing.
     */
    public PrinterLabel(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.getString("Code");
        this.zpl = json.getString("Zpl");
    }

    public String getZpl() {
        return zpl;
    }
}
