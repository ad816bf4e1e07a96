/*
 * Maps one row of the InventoryAllocation table through ORMLite. The database assigns the id on
 * insert, and the three-argument constructor fills the client, store and creation date while
 * prepared starts false. Calling setPrepared changes only the object, so the row must be saved
 * again for the table to change.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An allocation of packages to storage locations, made on the device and uploaded once prepared.
 */
@DatabaseTable(tableName = "InventoryAllocation")
public class InventoryAllocation {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "client_id")
    private long clientId;
    @DatabaseField(columnName = "store_id")
    private long storeId;
    @DatabaseField(columnName = "creation_date")
    private Date creationDate;
    @DatabaseField(columnName = "prepared")
    private boolean prepared;

    /**
     * ORMLite uses this no-argument constructor to build an empty object and then fills the
     * annotated fields from a row.
     */
    public InventoryAllocation() {
    }

    public InventoryAllocation(long clientId, long storeId, Date creationDate) {
        this.clientId = clientId;
        this.storeId = storeId;
        this.creationDate = creationDate;
    }

    public long getId() {
        return id;
    }

    public long getStoreId() {
        return storeId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
