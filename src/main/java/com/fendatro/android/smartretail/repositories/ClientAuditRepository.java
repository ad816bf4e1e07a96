/*
 * Repository for client audits, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ClientAudit;

public class ClientAuditRepository extends GenericRepository<ClientAudit> {
    public ClientAuditRepository(Context context) {
        super(context, ClientAudit.class);
    }
}
