package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.FreePicking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FreePickingRepository extends GenericRepository<FreePicking> {
    public FreePickingRepository(Context context) {
        super(context, FreePicking.class);
    }

    /**
     * The free pickings made from the store that are still stored, i.e. not yet uploaded (an
     * upload clears them).
     */
    public List<FreePicking> getAllFreePickingThatArePending(long storeId) {
        try {
            // Filters only on the origin store. A picking counts as pending simply because its row
            // still exists.
            return dao.queryForEq("origin_store_id", storeId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
