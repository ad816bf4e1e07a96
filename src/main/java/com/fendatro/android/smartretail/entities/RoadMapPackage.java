/*
 * Maps a package of a road map dispatch guide to a table row. The guide's id and text come from
 * the caller, and read starts false.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package of a road map dispatch guide; id_package is the server's package id, and read marks
 * the packages whose contents were checked.
 */
@DatabaseTable(tableName = "RoadMapPackage")
public class RoadMapPackage {
    /**
     * The local key is generated by the database, so it differs from the server's package id kept
     * in idPackage.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "id_package", index = true)
    private long idPackage;
    @DatabaseField(columnName = "road_map_dispatch_guide_id", index = true)
    private long roadMapDispatchGuideId;
    /**
     * A copy of the guide text passed in by the caller, held so the package row carries it
     * directly.
     */
    @DatabaseField(columnName = "dispatch_guide")
    private String dispatchGuide;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    /**
     * False for every package built from JSON until setRead is called.
     */
    @DatabaseField(columnName = "read")
    private boolean read;

    public RoadMapPackage() {
    }

    public RoadMapPackage(JSONObject json, long roadMapDispatchGuideId, String dispatchGuide) throws JSONException {
        // The JSON Id goes into idPackage rather than id, because id is generated on insert.
        this.idPackage = json.getLong("Id");
        this.roadMapDispatchGuideId = roadMapDispatchGuideId;
        this.dispatchGuide = dispatchGuide;
        this.epc = json.isNull("Epc") ? null : json.getString("Epc");
    }

    public long getIdPackage() {
        return idPackage;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
