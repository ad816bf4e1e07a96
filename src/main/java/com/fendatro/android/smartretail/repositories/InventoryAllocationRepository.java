/*
 * Reads the inventory allocations of the current client that are marked prepared.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.InventoryAllocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InventoryAllocationRepository extends GenericRepository<InventoryAllocation> {
    public InventoryAllocationRepository(Context context) {
        super(context, InventoryAllocation.class);
    }

    /**
     * The prepared allocations of the current client.
     */
    public List<InventoryAllocation> getAllByClientAndPrepared() {
        try {
            return dao.queryBuilder()
                    .where().eq("client_id", Application.CLIENT_ID)
                    .and().eq("prepared", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
