/*
 * Queries the interstore shipment pickings of one store by state. It can return light list items
 * built from just the id and code, full entities for state 2, or the destination store of one
 * picking found by code. Failures are printed and give an empty list or 0.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.InterstoreShipmentPicking;
import com.fendatro.android.smartretail.listitems.ItemToPicking;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InterstoreShipmentPickingRepository extends GenericRepository<InterstoreShipmentPicking> {
    public InterstoreShipmentPickingRepository(Context context) {
        super(context, InterstoreShipmentPicking.class);
    }

    /**
     * The store's interstore pickings in the given state (1 pending, 2 prepared), by code.
     */
    public List<ItemToPicking> getPickings(long storeId, long stateId) {
        List<ItemToPicking> items = new ArrayList<>();
        try {
            // With selectColumns, queryRaw returns each row as strings in selection order: row[0]
            // is the id and row[1] the code. Rows are sorted by code, ascending.
            List<String[]> rows = dao.queryBuilder()
                    .selectColumns("id", "code")
                    .orderBy("code", true)
                    .where().eq("store_id", storeId)
                    .and().eq("state_id", stateId)
                    .queryRaw()
                    .getResults();
            for (String[] row : rows) {
                // The id arrives as text and is parsed back to a long.
                items.add(new ItemToPicking(Long.parseLong(row[0]), row[1]));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    public List<InterstoreShipmentPicking> getAllPrepared(long storeId) {
        try {
            return dao.queryBuilder()
                    .where().eq("store_id", storeId)
                    .and().eq("state_id", 2)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The destination store of the picking with this code, or 0 when there is none.
     */
    public long getDestinationStoreIdByCode(String code) {
        try {
            InterstoreShipmentPicking picking = dao.queryBuilder().where().eq("code", code).queryForFirst();
            // 0 stands for no picking with that code; a picking whose destination is 0 looks the
            // same.
            return picking != null ? picking.getDestinationStoreId() : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
