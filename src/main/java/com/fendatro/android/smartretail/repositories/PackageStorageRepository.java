/*
 * Binds GenericRepository to the PackageStorage entity; every query and write comes from the base
 * class, since none is added here.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PackageStorage;

public class PackageStorageRepository extends GenericRepository<PackageStorage> {
    public PackageStorageRepository(Context context) {
        super(context, PackageStorage.class);
    }
}
