package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expected line of an audit: how many units of a product the store should hold.
 */
@DatabaseTable(tableName = "AuditDetail")
public class AuditDetail {
    /**
     * id = true: the server's Id is the key, so saving the same detail twice needs createOrUpdate,
     * not create.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "product_model_id")
    private long productModelId;
    @DatabaseField(columnName = "quantity")
    private long quantity;

    public AuditDetail() {
    }

    /**
     * ProductId may be null or missing: such rows name their product by model, colour and size.
     */
    public AuditDetail(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.auditHeaderId = json.getLong("AuditHeaderId");
        // optLong turns a missing or null ProductId into 0, which setProductId can later replace.
        this.productId = json.optLong("ProductId");
        // A missing or null model id also reads as 0.
        this.productModelId = json.optLong("ProductModelId");
        // Quantity is required: a missing key throws.
        this.quantity = json.getLong("Quantity");
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public long getQuantity() {
        return quantity;
    }
}
