/*
 * Queries RoadMapPackage rows by their read flag: every read package, and the unread package
 * carrying a given EPC. Failures are printed and yield an empty list or null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapPackageRepository extends GenericRepository<RoadMapPackage> {
    public RoadMapPackageRepository(Context context) {
        super(context, RoadMapPackage.class);
    }

    public List<RoadMapPackage> getPackagesRead() {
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
    public RoadMapPackage getUnreadByEpc(String epc) {
        try {
            // If several unread rows share the EPC only the first found is returned; a package
            // already read is never matched here.
            return dao.queryBuilder().where().eq("epc", epc).and().eq("read", false).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
