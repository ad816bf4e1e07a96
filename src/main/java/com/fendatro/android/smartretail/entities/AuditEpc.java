/*
 * Stores one read EPC of an audit as a database row, together with the header it belongs to and
 * the product, model, colour and size ids it decodes to. The constructor takes everything except
 * the detail id, which is set afterwards with setAuditDetailId once the read has been matched
 * against the audit's details. ORMLite uses the no-arg constructor when loading rows.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC read during an audit, with the product it decodes to. audit_detail_id is 0 when the
 * read matches no detail of the audit.
 */
@DatabaseTable(tableName = "AuditEpc")
public class AuditEpc {
    /**
     * The database assigns this key on insert, so it stays 0 on a new object until it is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;
    @DatabaseField(columnName = "audit_detail_id")
    private long auditDetailId;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "product_model_id")
    private long productModelId;
    @DatabaseField(columnName = "color_id")
    private long colorId;
    @DatabaseField(columnName = "size_id")
    private long sizeId;

    public AuditEpc() {
    }

    /**
     * auditDetailId is left at 0 here, the value for a read that matches no detail, until
     * setAuditDetailId changes it.
     */
    public AuditEpc(String epc, long auditHeaderId, long productId, long productModelId, long colorId, long sizeId) {
        this.epc = epc;
        this.auditHeaderId = auditHeaderId;
        this.productId = productId;
        this.productModelId = productModelId;
        this.colorId = colorId;
        this.sizeId = sizeId;
    }

    public void setAuditDetailId(long auditDetailId) {
        this.auditDetailId = auditDetailId;
    }

    public String getEpc() {
        return epc;
    }

    public long getProductId() {
        return productId;
    }

    public long getProductModelId() {
        return productModelId;
    }

    public long getColorId() {
        return colorId;
    }

    public long getSizeId() {
        return sizeId;
    }
}
