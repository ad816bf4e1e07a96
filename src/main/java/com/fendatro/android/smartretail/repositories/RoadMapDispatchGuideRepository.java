/*
 * Binds GenericRepository to RoadMapDispatchGuide entities and adds no queries beyond the
 * inherited ones.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.RoadMapDispatchGuide;

public class RoadMapDispatchGuideRepository extends GenericRepository<RoadMapDispatchGuide> {
    public RoadMapDispatchGuideRepository(Context context) {
        super(context, RoadMapDispatchGuide.class);
    }
}
