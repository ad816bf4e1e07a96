/*
 * Maps one dispatch guide of a road map to a table row keyed by the server Id.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dispatch guide of the road map to receive, under which its packages travel.
 */
@DatabaseTable(tableName = "RoadMapDispatchGuide")
public class RoadMapDispatchGuide {
    /**
     * The server's Id is the primary key; it is not generated.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "dispatch_guide")
    private String dispatchGuide;

    public RoadMapDispatchGuide() {
    }

    public RoadMapDispatchGuide(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // A missing or null DispatchGuide leaves the text null, while a missing Id throws
        // JSONException.
        this.dispatchGuide = json.isNull("DispatchGuide") ? null : json.getString("DispatchGuide");
    }

    public long getId() {
        return id;
    }

    public String getDispatchGuide() {
        return dispatchGuide;
    }
}
