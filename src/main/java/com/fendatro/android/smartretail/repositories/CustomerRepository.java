/*
 * Repository for customers, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Customer;

public class CustomerRepository extends GenericRepository<Customer> {
    public CustomerRepository(Context context) {
        super(context, Customer.class);
    }
}
