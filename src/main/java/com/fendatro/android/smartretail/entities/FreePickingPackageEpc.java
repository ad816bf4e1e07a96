/*
 * Records one EPC packed in a free picking package. The package id must come from a stored
 * FreePickingPackage, whose id is generated on insert.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC packed in a free picking package.
 */
@DatabaseTable(tableName = "FreePickingPackageEpc")
public class FreePickingPackageEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of FreePickingPackage.getId.
     */
    @DatabaseField(columnName = "free_picking_package_id")
    private long freePickingPackageId;
    @DatabaseField(columnName = "epc")
    private String epc;

    public FreePickingPackageEpc() {
    }

    public FreePickingPackageEpc(long freePickingPackageId, String epc) {
        this.freePickingPackageId = freePickingPackageId;
        this.epc = epc;
    }

    public String getEpc() {
        return epc;
    }
}
