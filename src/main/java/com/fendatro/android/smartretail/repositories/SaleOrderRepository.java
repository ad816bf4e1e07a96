/*
 * Gives SaleOrder rows the inherited GenericRepository operations without adding queries.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.SaleOrder;

public class SaleOrderRepository extends GenericRepository<SaleOrder> {
    public SaleOrderRepository(Context context) {
        super(context, SaleOrder.class);
    }
}
