/*
 * Stores one link between an audit header and a product model it covers, parsed from the server's
 * JSON. Both keys are required: getLong throws JSONException when either is missing or not a
 * number.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the product models that an audit of the store covers.
 */
@DatabaseTable(tableName = "AuditProductModel")
public class AuditProductModel {
    /**
     * Generated locally on insert; it is never taken from the JSON.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;
    @DatabaseField(columnName = "product_model_id")
    private long productModelId;

    public AuditProductModel() {
    }

    public AuditProductModel(JSONObject json) throws JSONException {
        this.auditHeaderId = json.getLong("AuditHeaderId");
        this.productModelId = json.getLong("ProductModelId");
    }
}
