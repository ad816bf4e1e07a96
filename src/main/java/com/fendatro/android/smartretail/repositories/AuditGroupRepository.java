/*
 * Repository for audit groups, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditGroup;

public class AuditGroupRepository extends GenericRepository<AuditGroup> {
    public AuditGroupRepository(Context context) {
        super(context, AuditGroup.class);
    }
}
