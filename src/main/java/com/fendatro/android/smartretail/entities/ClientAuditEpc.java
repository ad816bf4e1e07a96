package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC read in a client audit.
 */
@DatabaseTable(tableName = "ClientAuditEpc")
public class ClientAuditEpc {
    /**
     * Only a generated key, set by ORMLite on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    public ClientAuditEpc() {
    }
}
