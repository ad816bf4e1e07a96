/*
 * Records one free picking from an origin store to a destination store with its creation time.
 * FreePickingPackage rows point to its generated id, so the picking must be inserted before its
 * packages.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A picking made on the device without an order, packed for another store.
 */
@DatabaseTable(tableName = "FreePicking")
public class FreePicking {
    /**
     * Assigned by the database on insert and 0 before.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "origin_store_id")
    private long originStoreId;
    @DatabaseField(columnName = "destination_store_id")
    private long destinationStoreId;
    @DatabaseField(columnName = "creation_date")
    private Date creationDate;

    public FreePicking() {
    }

    /**
     * Leaves id at 0 until the row is stored.
     */
    public FreePicking(long originStoreId, long destinationStoreId, Date creationDate) {
        this.originStoreId = originStoreId;
        this.destinationStoreId = destinationStoreId;
        this.creationDate = creationDate;
    }

    public long getId() {
        return id;
    }

    public long getOriginStoreId() {
        return originStoreId;
    }

    public long getDestinationStoreId() {
        return destinationStoreId;
    }

    public Date getCreationDate() {
        return creationDate;
    }
}
