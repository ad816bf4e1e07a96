package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.CustomEpc;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomEpcRepository extends GenericRepository<CustomEpc> {
    /** The date sent when no custom EPC is stored yet: every EPC counts as updated after it. */
    private static final String NO_UPDATE_DATE = "19000101000000";

    public CustomEpcRepository(Context context) {
        super(context, CustomEpc.class);
    }

    /**
     * Returns null when the EPC is not a custom one.
     */
    public CustomEpc findByEPC(String epc) {
        try {
            // SelectArg binds the EPC as a parameter; a query error also returns null.
            return dao.queryBuilder().where().eq("epc", new SelectArg(epc)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<String> getEpcListByProdyctId(long productId) {
        List<String> epcs = new ArrayList<>();
        try {
            // On an error, the EPCs read before it are still returned.
            GenericRawResults<String[]> rows = dao.queryRaw(
                    "SELECT epc FROM \"CustomEpc\" WHERE product_id = ?", String.valueOf(productId));
            for (String[] row : rows) {
                epcs.add(row[0]);
            }
            rows.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epcs;
    }

    /**
     * The newest update stamp ("yyyyMMddHHmmss") among the stored custom EPCs, which the server
     * takes as the date to send changes from.
     */
    public String getLatestUpdateDate() {
        try {
            // MAX over an empty table still gives one row holding null, hence the checks below.
            // Fixed-width digit stamps compare as text in time order, so MAX picks the newest.
            String[] row = dao.queryRaw("SELECT MAX(update_date) FROM \"CustomEpc\"", new String[0]).getFirstResult();
            if (row != null && row[0] != null && !row[0].isEmpty()) {
                return row[0];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return NO_UPDATE_DATE;
    }

    /**
     * Saves each custom EPC on its own: one that cannot be stored is logged and skipped, and the
     * rest are still saved (saveAll drops the whole batch instead).
     */
    public void saveAllWithErrorControl(List<CustomEpc> customEpcs) {
        try {
            // All saves run as one batch; the inner catch keeps one failed row from ending it.
            dao.callBatchTasks(() -> {
                for (CustomEpc customEpc : customEpcs) {
                    try {
                        // Inserts a new id and overwrites an existing one, so a repeated download
                        // does not fail on duplicates.
                        dao.createOrUpdate(customEpc);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            // A failure of the batch itself is only logged; the caller is not told.
            e.printStackTrace();
        }
    }
}
