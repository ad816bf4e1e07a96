package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sales package to take off its road map, known by its EPC; read marks the ones found.
 */
@DatabaseTable(tableName = "RoadMapPackageForRemoval")
public class RoadMapPackageForRemoval {
    /**
     * A local id; packages are matched by EPC only.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "read")
    private boolean read;

    public RoadMapPackageForRemoval() {
    }

    /**
     * Epc is required, as a missing key throws; read starts false.
     */
    public RoadMapPackageForRemoval(JSONObject json) throws JSONException {
        this.epc = json.getString("Epc");
    }

    public String getEpc() {
        return epc;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
