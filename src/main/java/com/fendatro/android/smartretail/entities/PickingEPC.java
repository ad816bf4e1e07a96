/*
 * Links a read EPC to the picking detail it was read for and to the picking package it went into,
 * both by numeric id, and all three columns are indexed. The id is generated on insert, and both
 * links stay 0 until their setters run. The package must therefore be stored first so that its
 * generated id exists.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC read for a picking detail and put into a picking package.
 */
@DatabaseTable(tableName = "PickingEPC")
public class PickingEPC {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc", index = true)
    private String epc;
    @DatabaseField(columnName = "picking_detail_id", index = true)
    private long pickingDetailId;
    @DatabaseField(columnName = "picking_package_epc_id", index = true)
    private long pickingPackageEpcId;

    public PickingEPC() {
    }

    public long getId() {
        return id;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public long getPickingDetailId() {
        return pickingDetailId;
    }

    public void setPickingDetailId(long pickingDetailId) {
        this.pickingDetailId = pickingDetailId;
    }

    public long getPickingPackageEpcId() {
        return pickingPackageEpcId;
    }

    public void setPickingPackageEpcId(long pickingPackageEpcId) {
        this.pickingPackageEpcId = pickingPackageEpcId;
    }
}
