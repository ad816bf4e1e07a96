package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ProductModel;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProductModelRepository extends GenericRepository<ProductModel> {
    /** The date sent when no model carries a stamp yet: every model counts as updated after it. */
    private static final String NO_UPDATE_DATE = "19000101000000";

    public ProductModelRepository(Context context) {
        super(context, ProductModel.class);
    }

    /**
     * Returns null when no model has the code.
     */
    public ProductModel getByCode(String code) {
        try {
            return dao.queryBuilder().where().eq("code", new SelectArg(code)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every model with the code.
     */
    public List<ProductModel> getAllByCode(String code) {
        try {
            return dao.queryBuilder().where().eq("code", new SelectArg(code)).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The newest stamp ("yyyyMMddHHmmss") among the stored models, which the server takes as the
     * date to send changes from.
     */
    public String getLatestUpdateDate() {
        try {
            // Takes MAX over the text stamps, which works because the yyyyMMddHHmmss form sorts as
            // text in time order. An empty table still yields one row, holding null.
            String[] row = dao.queryRaw("SELECT MAX(stamp) FROM \"ProductModel\"", new String[0]).getFirstResult();
            if (row != null && row[0] != null && !row[0].isEmpty()) {
                return row[0];
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached on an empty table, on null or empty stamps, or on a query failure.
        return NO_UPDATE_DATE;
    }
}
