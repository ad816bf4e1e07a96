/*
 * Reads the cancellation reasons table and returns only its description column, as a plain string
 * array in id order.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.CancellationReasons;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.List;

public class CancellationReasonsRepository extends GenericRepository<CancellationReasons> {
    public CancellationReasonsRepository(Context context) {
        super(context, CancellationReasons.class);
    }

    /**
     * The descriptions of every reason, in id order.
     */
    public String[] getCancellationReasons() {
        try {
            // Raw query rows come back as string arrays, one per row, with the single selected
            // column at index 0; getResults reads them all into a list.
            GenericRawResults<String[]> rows = dao.queryRaw("SELECT description FROM \"CancellationReasons\" ORDER BY id", new String[0]);
            List<String[]> results = rows.getResults();
            String[] reasons = new String[results.size()];
            for (int i = 0; i < reasons.length; i++) {
                reasons[i] = results.get(i)[0];
            }
            return reasons;
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query gives an empty array rather than null, so callers can loop over the
            // result without checks.
            return new String[0];
        }
    }
}
