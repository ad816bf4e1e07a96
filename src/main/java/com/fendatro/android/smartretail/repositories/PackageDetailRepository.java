/*
 * Gives the PackageDetail entity the shared data access of GenericRepository, and adds no queries
 * of its own.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.PackageDetail;

public class PackageDetailRepository extends GenericRepository<PackageDetail> {
    public PackageDetailRepository(Context context) {
        super(context, PackageDetail.class);
    }
}
