/*
 * Maps one road map coming to the store to a table row. The server's id is held separately from
 * the local generated key. The reception date starts null and is set later through
 * setReceptionDate.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A road map coming to the store; reception_date stays null until it is received.
 */
@DatabaseTable(tableName = "RoadMapReception")
public class RoadMapReception {
    /**
     * The database assigns this key, so it is 0 until the row is created.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "id_road_map", index = true)
    private long idRoadMap;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "reception_date")
    private Date receptionDate;

    public RoadMapReception() {
    }

    public RoadMapReception(JSONObject json) throws JSONException {
        // The server's Id is kept in idRoadMap. Both Id and Number are required and throw
        // JSONException when missing.
        this.idRoadMap = json.getLong("Id");
        this.number = json.getString("Number");
    }

    public long getIdRoadMap() {
        return idRoadMap;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Null means the road map has not yet been received.
     */
    public Date getReceptionDate() {
        return receptionDate;
    }

    public void setReceptionDate(Date receptionDate) {
        this.receptionDate = receptionDate;
    }
}
