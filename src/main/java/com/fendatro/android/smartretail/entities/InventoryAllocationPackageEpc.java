/*
 * Links a read EPC string to its package through the package's generated id. The constructor takes
 * that id as given, so the package row must be inserted first for the id to be known.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An EPC read in a package of an inventory allocation.
 */
@DatabaseTable(tableName = "InventoryAllocationPackageEpc")
public class InventoryAllocationPackageEpc {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "inventory_allocation_package_id", index = true)
    private long inventoryAllocationPackageId;
    @DatabaseField(columnName = "epc")
    private String epc;

    public InventoryAllocationPackageEpc() {
    }

    public InventoryAllocationPackageEpc(long inventoryAllocationPackageId, String epc) {
        this.inventoryAllocationPackageId = inventoryAllocationPackageId;
        this.epc = epc;
    }

    public String getEpc() {
        return epc;
    }
}
