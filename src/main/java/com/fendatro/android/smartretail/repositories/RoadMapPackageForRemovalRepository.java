/*
 * Finds packages for removal by their read flag: the list of read ones, and one unread package by
 * EPC. Errors are printed; the list then comes back empty and the lookup gives null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapPackageForRemoval;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapPackageForRemovalRepository extends GenericRepository<RoadMapPackageForRemoval> {
    public RoadMapPackageForRemovalRepository(Context context) {
        super(context, RoadMapPackageForRemoval.class);
    }

    public List<RoadMapPackageForRemoval> getReadPackages() {
        try {
            return dao.queryBuilder().where().eq("read", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The package with this EPC, if it is not read yet.
     */
    public RoadMapPackageForRemoval getUnreadByEpc(String epc) {
        try {
            // queryForFirst gives null when no row matches, so an unknown EPC and one whose
            // package is already read both return null.
            return dao.queryBuilder().where().eq("epc", epc).and().eq("read", false).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
