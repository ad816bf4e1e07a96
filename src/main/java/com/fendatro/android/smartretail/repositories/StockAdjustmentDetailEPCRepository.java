/*
 * Binds StockAdjustmentDetailEPC rows to GenericRepository, adding no queries beyond the inherited
 * ones.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.StockAdjustmentDetailEPC;

public class StockAdjustmentDetailEPCRepository extends GenericRepository<StockAdjustmentDetailEPC> {
    public StockAdjustmentDetailEPCRepository(Context context) {
        super(context, StockAdjustmentDetailEPC.class);
    }
}
