/*
 * Reads the packages of one free picking, matching on the free_picking_id column.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.FreePickingPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FreePickingPackageRepository extends GenericRepository<FreePickingPackage> {
    public FreePickingPackageRepository(Context context) {
        super(context, FreePickingPackage.class);
    }

    public List<FreePickingPackage> getAllByFreePicking(long freePickingId) {
        try {
            // An SQLException is printed and gives an empty list, so callers see it as a picking
            // with no packages.
            return dao.queryForEq("free_picking_id", freePickingId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
