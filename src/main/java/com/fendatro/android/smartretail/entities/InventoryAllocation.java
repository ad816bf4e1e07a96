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

    public InventoryAllocation() {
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
}
