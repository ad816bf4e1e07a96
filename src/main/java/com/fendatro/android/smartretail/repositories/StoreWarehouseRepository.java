/*
 * Gives StoreWarehouse rows the inherited GenericRepository operations only.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.StoreWarehouse;

public class StoreWarehouseRepository extends GenericRepository<StoreWarehouse> {
    public StoreWarehouseRepository(Context context) {
        super(context, StoreWarehouse.class);
    }
}
