/*
 * Lists the packages of one inventory allocation by the allocation's id.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.InventoryAllocationPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InventoryAllocationPackageRepository extends GenericRepository<InventoryAllocationPackage> {
    public InventoryAllocationPackageRepository(Context context) {
        super(context, InventoryAllocationPackage.class);
    }

    public List<InventoryAllocationPackage> getAllByInventoryAllocationId(long inventoryAllocationId) {
        try {
            // Matches inventory_allocation_id exactly. An SQLException is printed and returned as
            // an empty list, which looks the same as an allocation with no packages.
            return dao.queryBuilder().where().eq("inventory_allocation_id", inventoryAllocationId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
