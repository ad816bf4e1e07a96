/*
 * Looks up reception packages either by EPC, giving the first match or null, or by the road map
 * they belong to, giving a possibly empty list. SQLException is printed and turned into null or an
 * empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapReceptionPackageRepository extends GenericRepository<RoadMapReceptionPackage> {
    public RoadMapReceptionPackageRepository(Context context) {
        super(context, RoadMapReceptionPackage.class);
    }

    public RoadMapReceptionPackage getByEpc(String epc) {
        try {
            // No read filter here: a package matches by EPC whatever its other columns hold.
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param idRoadMap the server's road map id (RoadMapReception.getIdRoadMap)
     */
    public List<RoadMapReceptionPackage> getByRoadMap(long idRoadMap) {
        try {
            return dao.queryBuilder().where().eq("id_road_map", idRoadMap).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
