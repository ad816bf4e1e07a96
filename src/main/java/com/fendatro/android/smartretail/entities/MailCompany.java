/*
 * Holds a mail company row filled from a server JSON object, where both Id and Description are
 * required. The id uses id = true rather than a generated id, so the server's id is the primary
 * key and a second create with the same id collides with the existing row.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mail (courier) company that road map dispatches can go with.
 */
@DatabaseTable(tableName = "MailCompany")
public class MailCompany {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "description")
    private String description;

    public MailCompany() {
    }

    public MailCompany(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.description = json.getString("Description");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
