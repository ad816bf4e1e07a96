/*
 * Repository for audit products, adding no queries to what it inherits from the generic
 * repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditProduct;

public class AuditProductRepository extends GenericRepository<AuditProduct> {
    public AuditProductRepository(Context context) {
        super(context, AuditProduct.class);
    }
}
