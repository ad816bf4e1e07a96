/*
 * Finds the exhibited stock record of a store by its store id.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExhibitedStock;

import java.sql.SQLException;

public class ExhibitedStockRepository extends GenericRepository<ExhibitedStock> {
    public ExhibitedStockRepository(Context context) {
        super(context, ExhibitedStock.class);
    }

    /**
     * Returns null when the store has no exhibition.
     */
    public ExhibitedStock getByStoreId(long storeId) {
        try {
            // No ordering is given, so when a store has several rows, the database decides which
            // one comes first.
            return dao.queryBuilder().where().eq("store_id", storeId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
