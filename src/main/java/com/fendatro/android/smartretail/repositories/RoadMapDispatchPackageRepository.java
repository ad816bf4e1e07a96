/*
 * Reads the dispatch packages of road maps by their read flag. Two id lists, the read packages and
 * the road maps that have a read package, come from getReadColumn, which selects one column of the
 * read rows in ascending order. The other methods return a road map's packages, optionally
 * filtered by read status, or whether any package is read.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapDispatchPackage;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapDispatchPackageRepository extends GenericRepository<RoadMapDispatchPackage> {
    public RoadMapDispatchPackageRepository(Context context) {
        super(context, RoadMapDispatchPackage.class);
    }

    public List<Long> getReadPackagesIds() {
        return getReadColumn(dao.queryBuilder(), "id");
    }

    /**
     * The road maps that have at least one package read, each once.
     */
    public List<Long> getRoadMapDispatchIdsForReadPackages() {
        // Calling distinct() on the builder before getReadColumn adds its column makes each road
        // map id appear once, even when several of its packages are read.
        return getReadColumn(dao.queryBuilder().distinct(), "road_map_dispatch_id");
    }

    /**
     * Takes a builder the caller has already prepared, so options such as distinct carry through.
     * Results arrive as strings and are parsed to longs, and a database error returns the ids
     * parsed before it.
     */
    private List<Long> getReadColumn(QueryBuilder<RoadMapDispatchPackage, Long> queryBuilder, String column) {
        List<Long> ids = new ArrayList<>();
        try {
            for (String[] row : queryBuilder.selectColumns(column)
                    .orderBy(column, true)
                    .where().eq("read", true)
                    .queryRaw().getResults()) {
                ids.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }

    public List<RoadMapDispatchPackage> getAllPackagesByReadStatus(long roadMapDispatchId, boolean read) {
        try {
            return dao.queryBuilder().where().eq("road_map_dispatch_id", roadMapDispatchId)
                    .and().eq("read", read)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<RoadMapDispatchPackage> getAllPackages(long roadMapDispatchId) {
        try {
            return dao.queryBuilder().where().eq("road_map_dispatch_id", roadMapDispatchId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public boolean anyRead() {
        try {
            return dao.queryBuilder().where().eq("read", true).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
