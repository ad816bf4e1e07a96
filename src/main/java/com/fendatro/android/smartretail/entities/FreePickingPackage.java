/*
 * Stores one package of a free picking, named by the EPC of its tag. It is linked to the picking
 * by id and itself referred to by FreePickingPackageEpc rows.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A package of a free picking, named by the EPC of its package tag.
 */
@DatabaseTable(tableName = "FreePickingPackage")
public class FreePickingPackage {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of FreePicking.getId, which is valid only once that picking row is inserted.
     */
    @DatabaseField(columnName = "free_picking_id")
    private long freePickingId;
    @DatabaseField(columnName = "epc")
    private String epc;

    public FreePickingPackage() {
    }

    /**
     * Leaves id at 0 until insert.
     */
    public FreePickingPackage(long freePickingId, String epc) {
        this.freePickingId = freePickingId;
        this.epc = epc;
    }

    public long getId() {
        return id;
    }

    public String getEpc() {
        return epc;
    }
}
