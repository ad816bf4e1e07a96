/*
 * Gives access to the stored inventory package EPCs.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.InventoryPackage;

import java.util.List;

public class InventoryPackageRepository extends GenericRepository<InventoryPackage> {
    public InventoryPackageRepository(Context context) {
        super(context, InventoryPackage.class);
    }

    /**
     * Every package EPC read in the inventory.
     */
    public List<InventoryPackage> getAllEpcs() {
        // Returns every row of the table, with no filter, exactly as getAll does.
        return getAll();
    }
}
