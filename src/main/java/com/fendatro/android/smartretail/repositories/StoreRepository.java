package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.entities.Store;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StoreRepository extends GenericRepository<Store> {
    public StoreRepository(Context context) {
        super(context, Store.class);
    }

    /**
     * Every store but the current one, by description. A non-empty storeList (comma-separated
     * store ids, as the log-in gives the user's expedition stores) keeps only those stores.
     */
    public List<Store> getAllSortedExceptCurrent(String storeList) {
        try {
            Where<Store, Long> where = dao.queryBuilder()
                    .orderBy("description", true)
                    .where().ne("id", Application.STORE_ID);
            if (storeList != null && !storeList.trim().isEmpty()) {
                List<Long> storeIds = new ArrayList<>();
                // Spaces around each id are trimmed. Each entry must be a whole number.
                for (String storeId : storeList.split(",")) {
                    storeIds.add(Long.parseLong(storeId.trim()));
                }
                where.and().in("id", storeIds);
            }
            return where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The comma-separated brands the store sells; null or empty means every brand. Null too when
     * the store is unknown.
     */
    public String getBrandsMeta(long storeId) {
        return getColumn(storeId, "brands_meta");
    }

    /**
     * Null when the store is unknown.
     */
    public String getStoreType(long storeId) {
        return getColumn(storeId, "store_type");
    }

    private String getColumn(long storeId, String column) {
        try {
            String[] row = dao.queryBuilder().selectColumns(column).where().eq("id", storeId).queryRaw().getFirstResult();
            // row[0] is null when the column holds NULL. The value comes back as text whatever its
            // type.
            return row != null ? row[0] : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
