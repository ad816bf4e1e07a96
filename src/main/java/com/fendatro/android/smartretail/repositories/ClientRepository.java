/*
 * Repository for clients, adding no queries to what it inherits from the generic repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.Client;

public class ClientRepository extends GenericRepository<Client> {
    public ClientRepository(Context context) {
        super(context, Client.class);
    }
}
