/*
 * Stores one link between an audit header and a product it covers, parsed from the server's JSON.
 * getLong throws JSONException when either key is missing or not a number.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the products that an audit of the store covers.
 */
@DatabaseTable(tableName = "AuditProduct")
public class AuditProduct {
    /**
     * Generated locally on insert; the JSON carries no id for this row.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;
    @DatabaseField(columnName = "product_id")
    private long productId;

    public AuditProduct() {
    }

    public AuditProduct(JSONObject json) throws JSONException {
        this.auditHeaderId = json.getLong("AuditHeaderId");
        this.productId = json.getLong("ProductId");
    }
}
