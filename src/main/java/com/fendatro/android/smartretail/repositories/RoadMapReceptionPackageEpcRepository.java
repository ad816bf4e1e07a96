/*
 * Binds RoadMapReceptionPackageEpc rows to GenericRepository and adds no queries of its own, so
 * only the inherited operations apply.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapReceptionPackageEpc;

public class RoadMapReceptionPackageEpcRepository extends GenericRepository<RoadMapReceptionPackageEpc> {
    public RoadMapReceptionPackageEpcRepository(Context context) {
        super(context, RoadMapReceptionPackageEpc.class);
    }
}
