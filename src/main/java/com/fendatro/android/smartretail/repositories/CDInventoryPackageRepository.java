/*
 * Repository for CD inventory packages, adding no queries to what it inherits from the generic
 * repository.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.CDInventoryPackage;

public class CDInventoryPackageRepository extends GenericRepository<CDInventoryPackage> {
    public CDInventoryPackageRepository(Context context) {
        super(context, CDInventoryPackage.class);
    }
}
