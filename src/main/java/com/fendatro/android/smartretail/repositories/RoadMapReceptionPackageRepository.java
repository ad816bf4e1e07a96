package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapReceptionPackage;

public class RoadMapReceptionPackageRepository extends GenericRepository<RoadMapReceptionPackage> {
    public RoadMapReceptionPackageRepository(Context context) {
        super(context, RoadMapReceptionPackage.class);
    }
}
