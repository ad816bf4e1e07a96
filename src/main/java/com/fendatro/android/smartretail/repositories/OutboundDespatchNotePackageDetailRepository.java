/*
 * Repository for the detail lines of despatch note boxes, with only the shared base operations;
 * the despatch note repository runs the queries over these lines.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageDetail;

public class OutboundDespatchNotePackageDetailRepository extends GenericRepository<OutboundDespatchNotePackageDetail> {
    public OutboundDespatchNotePackageDetailRepository(Context context) {
        super(context, OutboundDespatchNotePackageDetail.class);
    }
}
