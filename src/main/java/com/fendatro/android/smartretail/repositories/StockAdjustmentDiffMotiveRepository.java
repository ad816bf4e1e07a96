/*
 * Binds StockAdjustmentDiffMotive rows to GenericRepository with no queries of its own.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.StockAdjustmentDiffMotive;

public class StockAdjustmentDiffMotiveRepository extends GenericRepository<StockAdjustmentDiffMotive> {
    public StockAdjustmentDiffMotiveRepository(Context context) {
        super(context, StockAdjustmentDiffMotive.class);
    }
}
