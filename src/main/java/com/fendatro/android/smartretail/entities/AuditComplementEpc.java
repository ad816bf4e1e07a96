package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC read during an audit that is sent apart from the audit reads (SGTIN mode).
 */
@DatabaseTable(tableName = "AuditComplementEpc")
public class AuditComplementEpc {
    /**
     * generatedId: ORMLite assigns the key on insert, so a new object holds 0 until saved.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "audit_header_id")
    private long auditHeaderId;

    public AuditComplementEpc() {
    }

    public String getEpc() {
        return epc;
    }
}
