/*
 * Maps one package of a warehouse inventory to an ORMLite row. The row is built either from a
 * server JSON object or on the device for a barcode the inventory did not plan. Only found changes
 * after construction, through setFound.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package of a warehouse (CD) inventory: planned ones come from the server, and the count
 * marks each one found.
 */
@DatabaseTable(tableName = "CDInventoryPackage")
public class CDInventoryPackage {
    /**
     * Generated by the database on insert, so it stays 0 until the row is stored.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "storewarehouse_inventory_id")
    private long storewarehouseInventoryID;
    @DatabaseField(columnName = "barcode")
    private String barcode;
    @DatabaseField(columnName = "found")
    private boolean found;
    @DatabaseField(columnName = "planned")
    private boolean planned;

    public CDInventoryPackage() {
    }

    public CDInventoryPackage(JSONObject json) throws JSONException {
        this.storewarehouseInventoryID = json.getLong("StorewarehouseInventoryID");
        this.barcode = json.getString("Barcode");
        // optBoolean gives false when "Found" is absent, so server packages start as not found
        // unless the server says otherwise.
        this.found = json.optBoolean("Found");
        // Defaults to true, so a server package without a "Planned" key counts as planned.
        this.planned = json.optBoolean("Planned", true);
    }

    /**
     * A package found that the inventory did not plan.
     */
    public CDInventoryPackage(long storewarehouseInventoryID, String barcode) {
        this.storewarehouseInventoryID = storewarehouseInventoryID;
        this.barcode = barcode;
        // planned keeps its default false, which marks this barcode as read but not expected.
        this.found = true;
    }

    public long getStorewarehouseInventoryID() {
        return storewarehouseInventoryID;
    }

    public String getBarcode() {
        return barcode;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public boolean isPlanned() {
        return planned;
    }
}
