/*
 * Stores a location code and date against a parent allocation, which is given to the constructor
 * as a plain numeric id. The parent id column is indexed, so fetching one allocation's packages
 * does not scan the table. The row's own id is generated on insert, so getId returns 0 until the
 * row is stored.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A package of an inventory allocation, with the location code it was put in.
 */
@DatabaseTable(tableName = "InventoryAllocationPackage")
public class InventoryAllocationPackage {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "inventory_allocation_id", index = true)
    private long inventoryAllocationId;
    @DatabaseField(columnName = "package_location_code")
    private String packageLocationCode;
    @DatabaseField(columnName = "date")
    private Date date;

    public InventoryAllocationPackage() {
    }

    public InventoryAllocationPackage(long inventoryAllocationId, String packageLocationCode, Date date) {
        this.inventoryAllocationId = inventoryAllocationId;
        this.packageLocationCode = packageLocationCode;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getPackageLocationCode() {
        return packageLocationCode;
    }

    public Date getDate() {
        return date;
    }
}
