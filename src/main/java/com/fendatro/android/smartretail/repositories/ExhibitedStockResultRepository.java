package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExhibitedStockResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExhibitedStockResultRepository extends GenericRepository<ExhibitedStockResult> {
    public ExhibitedStockResultRepository(Context context) {
        super(context, ExhibitedStockResult.class);
    }

    /**
     * Returns null when the exhibition has not been started on this device.
     */
    public ExhibitedStockResult getByExhibitedStockId(long exhibitedStockId) {
        try {
            // This returns the first result the database gives for the exhibition. A failed query
            // also gives null.
            return dao.queryBuilder().where().eq("exhibited_stock_id", exhibitedStockId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The results closed with a finish date, ready to upload.
     */
    public List<ExhibitedStockResult> getAllFinished() {
        try {
            // A non-null finish_date is what marks a result as closed.
            return dao.queryBuilder().where().isNotNull("finish_date").query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The stock phase is open while no result has started its lookup phase; after that the
     * exhibition continues in the lookup screen.
     */
    public boolean CanGoToExhibitedStockActivity() {
        try {
            // A single result with a start_lookup_date closes the stock phase for all exhibitions.
            return dao.queryBuilder().where().isNotNull("start_lookup_date").countOf() == 0;
        } catch (SQLException e) {
            e.printStackTrace();
            // When the count cannot be read, the stock screen stays reachable.
            return true;
        }
    }
}
