package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A product EPC inside a dispatch road map package; read is kept across downloads.
 */
@DatabaseTable(tableName = "RoadMapDispatchEpc")
public class RoadMapDispatchEpc {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "road_map_dispatch_package_id", index = true)
    private long roadMapDispatchPackageId;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "read")
    private boolean read;

    public RoadMapDispatchEpc() {
    }

    /**
     * @param readEpcIds ids of the EPCs that were already read before this download
     */
    public RoadMapDispatchEpc(JSONObject json, long roadMapDispatchPackageId, List<Long> readEpcIds) throws JSONException {
        // id must be set before the contains check below, which looks it up.
        this.id = json.getLong("Id");
        // The package id comes from the caller, not the JSON. Epc is required.
        this.roadMapDispatchPackageId = roadMapDispatchPackageId;
        this.epc = json.getString("Epc");
        // An EPC absent from readEpcIds starts unread. contains compares by value, so a null list
        // throws and an empty one marks nothing read.
        this.read = readEpcIds.contains(id);
    }

    public long getRoadMapDispatchPackageId() {
        return roadMapDispatchPackageId;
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
