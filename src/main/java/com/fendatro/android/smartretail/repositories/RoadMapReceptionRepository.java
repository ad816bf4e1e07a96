/*
 * Reads road map receptions: those already received, told apart by a non-null reception_date, and
 * one by the server's road map id. Errors are printed and give an empty list or null.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapReception;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapReceptionRepository extends GenericRepository<RoadMapReception> {
    public RoadMapReceptionRepository(Context context) {
        super(context, RoadMapReception.class);
    }

    /**
     * The road maps received so far: those with a reception date.
     */
    public List<RoadMapReception> getAllRoadMapThatWereRead() {
        try {
            return dao.queryBuilder().where().isNotNull("reception_date").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public RoadMapReception getByIdRoadMap(long idRoadMap) {
        try {
            // Matches id_road_map, the server's id, not the local primary key; null when no
            // reception has it.
            return dao.queryBuilder().where().eq("id_road_map", idRoadMap).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
