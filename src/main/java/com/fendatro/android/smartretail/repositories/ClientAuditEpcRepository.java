/*
 * Repository for client audit EPCs, adding no queries to what it inherits from the generic
 * repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ClientAuditEpc;

public class ClientAuditEpcRepository extends GenericRepository<ClientAuditEpc> {
    public ClientAuditEpcRepository(Context context) {
        super(context, ClientAuditEpc.class);
    }
}
