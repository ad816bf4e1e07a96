/*
 * Keeps only a generated id and an EPC string per row. The epc column has no index and no
 * uniqueness rule, so the same EPC can be stored twice.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A package EPC read in a package inventory.
 */
@DatabaseTable(tableName = "InventoryPackage")
public class InventoryPackage {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "epc")
    private String epc;

    public InventoryPackage() {
    }

    public InventoryPackage(String epc) {
        this.epc = epc;
    }

    public String getEpc() {
        return epc;
    }
}
