package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A package of a dispatch road map, known by the EPC of its label; read is kept across downloads.
 */
@DatabaseTable(tableName = "RoadMapDispatchPackage")
public class RoadMapDispatchPackage {
    /**
     * The server's package id is the primary key, and it is the value matched against
     * readPackageIds.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "road_map_dispatch_id", index = true)
    private long roadMapDispatchId;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "read")
    private boolean read;

    public RoadMapDispatchPackage() {
    }

    /**
     * @param readPackageIds ids of the packages that were already read before this download
     */
    public RoadMapDispatchPackage(JSONObject json, long roadMapDispatchId, List<Long> readPackageIds) throws JSONException {
        this.id = json.getLong("Id");
        this.roadMapDispatchId = roadMapDispatchId;
        this.epc = json.isNull("Epc") ? null : json.getString("Epc");
        // Carries the read mark over from the previous download when this id was read then.
        // readPackageIds must not be null; an empty list leaves every package unread.
        this.read = readPackageIds.contains(id);
    }

    public long getId() {
        return id;
    }

    public long getRoadMapDispatchId() {
        return roadMapDispatchId;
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
