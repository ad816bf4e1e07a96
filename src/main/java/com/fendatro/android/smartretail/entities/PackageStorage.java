/*
 * Holds a package-to-store row with a generated id, looked up by the indexed package EPC. The JSON
 * constructor requires PackageEpc and leaves the location barcode null when LocationBarcode is
 * missing or null. setLocationBarcode fills it later, and the object must be saved again for the
 * table to hold the value.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package of the store to put away; the location barcode is set when it is stored.
 */
@DatabaseTable(tableName = "PackageStorage")
public class PackageStorage {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "package_epc", index = true)
    private String packageEpc;
    @DatabaseField(columnName = "location_barcode")
    private String locationBarcode;

    public PackageStorage() {
    }

    public PackageStorage(JSONObject json) throws JSONException {
        this.packageEpc = json.getString("PackageEpc");
        this.locationBarcode = json.isNull("LocationBarcode") ? null : json.optString("LocationBarcode", null);
    }

    public String getPackageEpc() {
        return packageEpc;
    }

    public String getLocationBarcode() {
        return locationBarcode;
    }

    public void setLocationBarcode(String locationBarcode) {
        this.locationBarcode = locationBarcode;
    }
}
