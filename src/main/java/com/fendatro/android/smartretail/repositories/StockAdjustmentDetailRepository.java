/*
 * Gives StockAdjustmentDetail rows the GenericRepository operations and nothing more.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.StockAdjustmentDetail;

public class StockAdjustmentDetailRepository extends GenericRepository<StockAdjustmentDetail> {
    public StockAdjustmentDetailRepository(Context context) {
        super(context, StockAdjustmentDetail.class);
    }
}
