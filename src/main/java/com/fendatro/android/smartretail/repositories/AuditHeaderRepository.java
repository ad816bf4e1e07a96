package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.AuditHeader;

import java.sql.SQLException;

public class AuditHeaderRepository extends GenericRepository<AuditHeader> {
    public AuditHeaderRepository(Context context) {
        super(context, AuditHeader.class);
    }

    /**
     * The store's audit (the last downloaded when there are several), or null when it has none.
     */
    public AuditHeader getByStoreId(long storeId) {
        try {
            // Ordering by id descending makes the first row the one with the highest id. A query
            // error also returns null, like a store without an audit.
            return dao.queryBuilder().orderBy("id", false).where().eq("store_id", storeId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
