package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product EPC inside a road map package; new_epc is the EPC the tag was given on checking, if
 * any.
 */
@DatabaseTable(tableName = "RoadMapEpc")
public class RoadMapEpc {
    /**
     * A local id; the server's package id is kept in id_package.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "id_package", index = true)
    private long idPackage;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "new_epc")
    private String newEpc;

    public RoadMapEpc() {
    }

    /**
     * new_epc is left null here.
     */
    public RoadMapEpc(JSONObject json, long idPackage) throws JSONException {
        this.idPackage = idPackage;
        // Epc is required: a missing or null key throws JSONException instead of storing null.
        this.epc = json.getString("Epc");
    }

    public String getEpc() {
        return epc;
    }

    public String getNewEpc() {
        return newEpc;
    }
}
