/*
 * Repository for deliveries, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Delivery;

public class DeliveryRepository extends GenericRepository<Delivery> {
    public DeliveryRepository(Context context) {
        super(context, Delivery.class);
    }
}
