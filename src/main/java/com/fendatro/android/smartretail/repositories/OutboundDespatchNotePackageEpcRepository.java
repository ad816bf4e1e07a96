/*
 * Looks up one EPC row of a despatch note box by its EPC value.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackageEpc;

import java.sql.SQLException;

public class OutboundDespatchNotePackageEpcRepository extends GenericRepository<OutboundDespatchNotePackageEpc> {
    public OutboundDespatchNotePackageEpcRepository(Context context) {
        super(context, OutboundDespatchNotePackageEpc.class);
    }

    public OutboundDespatchNotePackageEpc getByEpc(String epc) {
        try {
            // Returns the first row with this epc, or null when none matches or the query fails;
            // failures are printed.
            return dao.queryBuilder().where().eq("epc", epc).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
