/*
 * Maps a package handed to a customer; only a generated id is stored.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A package handed over to a customer.
 */
@DatabaseTable(tableName = "DeliveryPackagesToCustomer")
public class DeliveryPackagesToCustomer {
    /**
     * Assigned by the database on insert, and 0 before that.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;

    public DeliveryPackagesToCustomer() {
    }
}
