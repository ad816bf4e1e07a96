/*
 * Maps one product EPC of a package to receive to a table row. The row carries both the package id
 * and the road map id, both supplied by the caller.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product EPC inside a package of a road map to receive.
 */
@DatabaseTable(tableName = "RoadMapReceptionPackageEpc")
public class RoadMapReceptionPackageEpc {
    /**
     * Generated by the database, since the JSON gives no id for the EPC.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "road_map_reception_package_id", index = true)
    private long roadMapReceptionPackageId;
    /**
     * Stored alongside the package id, so rows can be selected by road map without going through
     * the package table.
     */
    @DatabaseField(columnName = "id_road_map", index = true)
    private long idRoadMap;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;

    public RoadMapReceptionPackageEpc() {
    }

    /**
     * Only Epc is read from the JSON and it is required; both ids are stored as passed.
     */
    public RoadMapReceptionPackageEpc(JSONObject json, long roadMapReceptionPackageId, long idRoadMap) throws JSONException {
        this.roadMapReceptionPackageId = roadMapReceptionPackageId;
        this.idRoadMap = idRoadMap;
        this.epc = json.getString("Epc");
    }
}
