/*
 * Maps a package of a road map to receive to a table row. The road map id comes from the caller
 * and the EPC may be null.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package of a road map to receive, known by the EPC of its label.
 */
@DatabaseTable(tableName = "RoadMapReceptionPackage")
public class RoadMapReceptionPackage {
    /**
     * The server's Id is the primary key, unlike the generated key of its parent reception.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "id_road_map", index = true)
    private long idRoadMap;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;

    public RoadMapReceptionPackage() {
    }

    public RoadMapReceptionPackage(JSONObject json, long idRoadMap) throws JSONException {
        this.id = json.getLong("Id");
        this.idRoadMap = idRoadMap;
        // A missing or null Epc leaves the field null.
        this.epc = json.isNull("Epc") ? null : json.getString("Epc");
    }

    public long getId() {
        return id;
    }

    public long getIdRoadMap() {
        return idRoadMap;
    }
}
