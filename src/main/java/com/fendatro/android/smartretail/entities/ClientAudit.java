package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An audit made together with a client on an audit server.
 */
@DatabaseTable(tableName = "ClientAudit")
public class ClientAudit {
    /**
     * The only column: ORMLite fills the key on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    public ClientAudit() {
    }
}
