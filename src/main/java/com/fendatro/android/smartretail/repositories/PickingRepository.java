/*
 * Lists a store's pickings filtered by numeric state. It returns them either as full Picking
 * entities or as light id and code items for display. Both paths filter on store_id and state_id,
 * and getAllPending and getAllPrepared fix the state to 1 or 2.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Picking;
import com.fendatro.android.smartretail.listitems.ItemToPicking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PickingRepository extends GenericRepository<Picking> {
    public PickingRepository(Context context) {
        super(context, Picking.class);
    }

    /**
     * The store's pickings in the given state (1 pending, 2 prepared), by code.
     */
    public List<ItemToPicking> getPickings(long storeId, long stateId) {
        List<ItemToPicking> items = new ArrayList<>();
        try {
            // Raw results come back as strings in the order given to selectColumns, so row[0] is
            // the id parsed below and row[1] is the code.
            List<String[]> rows = dao.queryBuilder()
                    .selectColumns("id", "code")
                    .orderBy("code", true)
                    .where().eq("store_id", storeId)
                    .and().eq("state_id", stateId)
                    .queryRaw()
                    .getResults();
            for (String[] row : rows) {
                items.add(new ItemToPicking(Long.parseLong(row[0]), row[1]));
            }
        } catch (SQLException e) {
            // A failed query leaves the returned list empty.
            e.printStackTrace();
        }
        return items;
    }

    public List<Picking> getAllPending(long storeId) {
        return getByState(storeId, 1);
    }

    public List<Picking> getAllPrepared(long storeId) {
        return getByState(storeId, 2);
    }

    /**
     * Shared by getAllPending and getAllPrepared, and filters on the same columns as getPickings.
     */
    private List<Picking> getByState(long storeId, long stateId) {
        try {
            return dao.queryBuilder()
                    .where().eq("store_id", storeId)
                    .and().eq("state_id", stateId)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
