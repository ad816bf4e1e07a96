package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapDispatch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RoadMapDispatchRepository extends GenericRepository<RoadMapDispatch> {
    public RoadMapDispatchRepository(Context context) {
        super(context, RoadMapDispatch.class);
    }

    /**
     * Ids of the road maps the user already scanned onto the dispatch screen.
     */
    public List<Long> getVisibleRoadMapIds() {
        List<Long> ids = new ArrayList<>();
        try {
            for (String[] row : dao.queryBuilder().selectColumns("id").where().eq("visible", true).queryRaw().getResults()) {
                ids.add(Long.parseLong(row[0]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ids;
    }
}
