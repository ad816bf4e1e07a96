/*
 * Holds one catalogue size as a row of the Size table. It is built from a server JSON object, and
 * the server's Id is kept as the primary key rather than generated by the database.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A size of the catalogue.
 */
@DatabaseTable(tableName = "Size")
public class Size {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "description")
    private String description;

    public Size() {
    }

    public Size(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.getString("Code");
        // Id and Code must be present, or getLong/getString throw JSONException. A Description
        // that is absent or JSON null is stored as null.
        this.description = json.isNull("Description") ? null : json.getString("Description");
    }

    public long getId() {
        return id;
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

    /**
     * The spinner text: "code - description", or whichever of the two is not empty.
     */
    @Override
    public String toString() {
        // Example: code M with description Medium gives "M - Medium". A null or empty description
        // returns the code, even when the code is null too.
        if (description == null || description.isEmpty()) {
            return code;
        }
        if (code == null || code.isEmpty()) {
            return description;
        }
        return code + " - " + description;
    }
}
