/*
 * Stores one link between an audit header and a product group it covers, parsed from the server's
 * JSON. Both keys are required: getLong throws JSONException when either is missing or not a
 * number.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the product groups that an audit of the store covers.
 */
@DatabaseTable(tableName = "AuditGroup")
public class AuditGroup {
    /**
     * Generated locally on insert and never read from the JSON.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;
    @DatabaseField(columnName = "group_id")
    private long groupId;

    public AuditGroup() {
    }

    public AuditGroup(JSONObject json) throws JSONException {
        this.auditHeaderId = json.getLong("AuditHeaderId");
        this.groupId = json.getLong("GroupId");
    }
}
