/*
 * Repository for delivery packages to customers, adding no queries to what it inherits from the
 * generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.DeliveryPackagesToCustomer;

public class DeliveryPackagesToCustomerRepository extends GenericRepository<DeliveryPackagesToCustomer> {
    public DeliveryPackagesToCustomerRepository(Context context) {
        super(context, DeliveryPackagesToCustomer.class);
    }
}
