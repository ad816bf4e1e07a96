/*
 * Stores one catalogue group keyed by the server id, with its code, optional description and brand
 * id. Unlike most entities here, its id can be changed through setId.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product group (family) of the catalogue, with the brand it belongs to.
 */
@DatabaseTable(tableName = "Group")
public class Group {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "description")
    private String description;
    /**
     * Read with optLong, so a group without "BrandId" gets 0 rather than failing.
     */
    @DatabaseField(columnName = "brand_id")
    private long brandId;

    public Group() {
    }

    public Group(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        // "Code" is required and throws JSONException if missing.
        this.code = json.getString("Code");
        this.description = json.isNull("Description") ? null : json.getString("Description");
        this.brandId = json.optLong("BrandId");
    }

    public long getId() {
        return id;
    }

    /**
     * Changing the id changes the primary key ORMLite will use on the next update or create.
     */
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

    public long getBrandId() {
        return brandId;
    }
}
