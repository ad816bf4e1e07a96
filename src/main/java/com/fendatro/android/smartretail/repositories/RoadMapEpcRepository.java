/*
 * Lists the EPC rows stored for one package, matched on the id_package column; a failed query is
 * printed and gives an empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapEpc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapEpcRepository extends GenericRepository<RoadMapEpc> {
    public RoadMapEpcRepository(Context context) {
        super(context, RoadMapEpc.class);
    }

    /**
     * @param idPackage the server's package id (RoadMapPackage.getIdPackage)
     */
    public List<RoadMapEpc> getAllProductsInsidePackage(long idPackage) {
        try {
            // No order is set, so rows come back in whatever order the database returns them.
            return dao.queryBuilder().where().eq("id_package", idPackage).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
