package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store of the client. brands_meta is the comma-separated list of brands the store sells
 * (empty for every brand).
 */
@DatabaseTable(tableName = "Store")
public class Store {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "brands_meta")
    private String brandsMeta;
    @DatabaseField(columnName = "store_type")
    private String storeType;
    /**
     * False when the server leaves the flag out.
     */
    @DatabaseField(columnName = "ecommerce_preparation_all_rfid")
    private boolean ecommercePreparationAllRfid;

    public Store() {
    }

    /**
     * Code is required; Description, BrandsMeta and StoreType may be absent and are then stored as
     * null.
     */
    public Store(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.getString("Code");
        this.description = json.isNull("Description") ? null : json.getString("Description");
        this.brandsMeta = json.isNull("BrandsMeta") ? null : json.getString("BrandsMeta");
        this.storeType = json.isNull("StoreType") ? null : json.getString("StoreType");
        // optBoolean gives false when the key is missing or not a boolean.
        this.ecommercePreparationAllRfid = json.optBoolean("EcommercePreparationAllRfid");
    }

    public long getId() {
        return id;
    }

    /**
     * The id is the primary key, so changing it makes the object refer to another row.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Whether e-commerce packages of this store send the EPCs of every product, RFID or not.
     */
    public boolean isEcommercePreparationAllRfid() {
        return ecommercePreparationAllRfid;
    }

    /**
     * The text of the store pickers: "code - description", or the code alone.
     */
    @Override
    public String toString() {
        if (description == null || description.isEmpty()) {
            return code;
        }
        return code + " - " + description;
    }
}
