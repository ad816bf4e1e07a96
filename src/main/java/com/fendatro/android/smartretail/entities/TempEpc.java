package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC held for a while during a process.
 */
@DatabaseTable(tableName = "TempEpc")
public class TempEpc {
    /**
     * Only the no-arg constructor exists, and no setter, so epc is filled only when ORMLite reads
     * rows.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;

    public TempEpc() {
    }
}
