/*
 * Lists the EPCs of one inventory allocation package, matched by inventory_allocation_package_id.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.InventoryAllocationPackageEpc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InventoryAllocationPackageEPCRepository extends GenericRepository<InventoryAllocationPackageEpc> {
    public InventoryAllocationPackageEPCRepository(Context context) {
        super(context, InventoryAllocationPackageEpc.class);
    }

    public List<InventoryAllocationPackageEpc> getAllByPackage(long inventoryAllocationPackageId) {
        try {
            // A query builder with one equality test, giving the same rows queryForEq would. A
            // failure is printed and gives an empty list.
            return dao.queryBuilder().where().eq("inventory_allocation_package_id", inventoryAllocationPackageId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
