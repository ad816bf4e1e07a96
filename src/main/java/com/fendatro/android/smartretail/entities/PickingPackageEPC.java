package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A package (box) of a picking. State 1 is the package in process (its EPC is a placeholder
 * label), 2 closed with its package EPC and waiting to upload, 3 uploaded.
 */
@DatabaseTable(tableName = "PickingPackageEPC")
public class PickingPackageEPC {
    /**
     * ORMLite assigns the id on create, so it is 0 until the row is stored.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;
    @DatabaseField(columnName = "picking_id", index = true)
    private long pickingId;
    /**
     * No constructor sets state. It starts at 0, outside the states 1 to 3, until setState is
     * called.
     */
    @DatabaseField(columnName = "state")
    private long state;

    public PickingPackageEPC() {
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

    public long getPickingId() {
        return pickingId;
    }

    public void setPickingId(long pickingId) {
        this.pickingId = pickingId;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }
}
