package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag written on the device for a product, kept until it is uploaded.
 */
@DatabaseTable(tableName = "WrittenTag")
public class WrittenTag {
    /**
     * A local id; the tag itself is identified by epc and tid.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "tid")
    private String tid;
    @DatabaseField(columnName = "product_id")
    private long productId;
    /** Whether the server already took the tag when it was written; if not, it is uploaded later. */
    @DatabaseField(columnName = "synced")
    private boolean synced;

    public WrittenTag() {
    }

    public WrittenTag(String epc, String tid, long productId, boolean synced) {
        this.epc = epc;
        this.tid = tid;
        this.productId = productId;
        this.synced = synced;
    }

    public String getEpc() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public long getProductId() {
        return productId;
    }
}
