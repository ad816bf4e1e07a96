/*
 * Repository for audit product models, adding no queries to what the generic repository gives it.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditProductModel;

public class AuditProductModelRepository extends GenericRepository<AuditProductModel> {
    public AuditProductModelRepository(Context context) {
        super(context, AuditProductModel.class);
    }
}
