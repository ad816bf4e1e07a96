package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.DeliveryDetail;

public class DeliveryDetailRepository extends GenericRepository<DeliveryDetail> {
    public DeliveryDetailRepository(Context context) {
        super(context, DeliveryDetail.class);
    }
}
