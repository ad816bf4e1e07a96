/*
 * Reads the EPCs of one free picking package by its id, using the dao set up by the base
 * repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.FreePickingPackageEpc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FreePickingPackageEpcRepository extends GenericRepository<FreePickingPackageEpc> {
    public FreePickingPackageEpcRepository(Context context) {
        super(context, FreePickingPackageEpc.class);
    }

    public List<FreePickingPackageEpc> getAllByPackage(long freePickingPackageId) {
        try {
            // queryForEq matches free_picking_package_id exactly. A failure is printed and yields
            // an empty list, the same as a package with no EPCs.
            return dao.queryForEq("free_picking_package_id", freePickingPackageId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
