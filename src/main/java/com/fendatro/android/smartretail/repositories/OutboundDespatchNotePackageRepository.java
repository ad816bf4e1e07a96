/*
 * Finds the expedition number of the despatch note a box belongs to, using a raw SQL join from the
 * box to its note.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.OutboundDespatchNotePackage;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;

public class OutboundDespatchNotePackageRepository extends GenericRepository<OutboundDespatchNotePackage> {
    public OutboundDespatchNotePackageRepository(Context context) {
        super(context, OutboundDespatchNotePackage.class);
    }

    /**
     * The expedition number of the despatch note the box belongs to, or null when the box is
     * unknown.
     */
    public String GetExpeditionNumber(String packageEpc) {
        // The inner join drops a box whose note row is missing, so such a box also yields null.
        String sql = "SELECT N.expedition_number FROM \"OutboundDespatchNotePackage\" P " +
                "INNER JOIN \"OutboundDespatchNote\" N ON N.id = P.id_outbound_despatch_note " +
                "WHERE P.epc = ?";
        // This queryRaw takes the column types and the EPC as the one bound argument.
        // try-with-resources closes the results even when reading fails.
        try (GenericRawResults<Object[]> results = dao.queryRaw(sql, new DataType[]{DataType.STRING}, packageEpc)) {
            Object[] row = results.getFirstResult();
            // getFirstResult gives null when no row matches.
            return row != null ? (String) row[0] : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
