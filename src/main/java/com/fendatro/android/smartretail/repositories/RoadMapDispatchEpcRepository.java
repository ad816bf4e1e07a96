/*
 * Reads the EPC rows of road map dispatches: the ids of every EPC marked read, and the EPCs of one
 * dispatch package. Errors are printed and give an empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapDispatchEpc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapDispatchEpcRepository extends GenericRepository<RoadMapDispatchEpc> {
    public RoadMapDispatchEpcRepository(Context context) {
        super(context, RoadMapDispatchEpc.class);
    }

    public List<Long> getReadDispatchEpcIds() {
        List<Long> ids = new ArrayList<>();
        try {
            // With selectColumns and queryRaw, each row comes back as strings, so the id is parsed
            // back to a long. A database error leaves the ids gathered so far.
            for (String[] row : dao.queryBuilder().selectColumns("id").where().eq("read", true).queryRaw().getResults()) {
                ids.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public List<RoadMapDispatchEpc> getAllByPackage(long roadMapDispatchPackageId) {
        try {
            return dao.queryBuilder().where().eq("road_map_dispatch_package_id", roadMapDispatchPackageId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
