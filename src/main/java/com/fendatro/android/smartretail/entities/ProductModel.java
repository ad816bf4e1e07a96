/*
 * Maps a catalogue model to a table row built from server JSON. Text fields other than the code
 * become null when absent. Numeric and boolean fields fall back to 0 and false. Setters let the
 * id, code, description and stamp be changed locally, and toString gives the label shown in
 * pickers.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of the catalogue, of which each colour and size is a Product. stamp is the server's
 * "yyyyMMddHHmmss" time of the last change; the code "DELETED" marks a removed model.
 */
@DatabaseTable(tableName = "ProductModel")
public class ProductModel {
    /**
     * The server's Id serves as the primary key, though setId can replace it before saving.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code", index = true)
    private String code;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "model")
    private String model;
    @DatabaseField(columnName = "material")
    private String material;
    /**
     * Indexed so that the models of one group can be selected; 0 when GroupId is absent.
     */
    @DatabaseField(columnName = "group_id", index = true)
    private long groupId;
    /**
     * Held in the column is_rfid although the field is named rfid.
     */
    @DatabaseField(columnName = "is_rfid")
    private boolean rfid;
    @DatabaseField(columnName = "brand_attribute")
    private String brandAttribute;
    @DatabaseField(columnName = "season")
    private String season;
    @DatabaseField(columnName = "stamp")
    private String stamp;

    public ProductModel() {
    }

    public ProductModel(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.getString("Code");
        // Missing keys and JSON nulls both give null here, the same as for the other optional
        // texts below.
        this.description = json.isNull("Description") ? null : json.getString("Description");
        this.model = json.isNull("Model") ? null : json.getString("Model");
        this.material = json.isNull("Material") ? null : json.getString("Material");
        this.groupId = json.optLong("GroupId");
        // optBoolean without a default gives false when IsRfid is missing.
        this.rfid = json.optBoolean("IsRfid");
        this.brandAttribute = json.isNull("BrandAttribute") ? null : json.getString("BrandAttribute");
        this.season = json.isNull("Season") ? null : json.getString("Season");
        this.stamp = json.isNull("Stamp") ? null : json.getString("Stamp");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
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

    public long getGroupId() {
        return groupId;
    }

    public boolean isRfid() {
        return rfid;
    }

    public String getBrandAttribute() {
        return brandAttribute;
    }

    public String getSeason() {
        return season;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    /**
     * The text of the model pickers: "code - description", or the code alone.
     */
    @Override
    public String toString() {
        // A null or empty description gives the code alone. For example, code "A100" with
        // description "Shirt" yields "A100 - Shirt", and with "" yields "A100".
        if (description == null || description.isEmpty()) {
            return code;
        }
        return code + " - " + description;
    }
}
