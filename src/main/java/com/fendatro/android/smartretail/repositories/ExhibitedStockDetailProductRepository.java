/*
 * Lists the products attached to one exhibited stock detail, matched on its detail id column.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExhibitedStockDetailProduct;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExhibitedStockDetailProductRepository extends GenericRepository<ExhibitedStockDetailProduct> {
    public ExhibitedStockDetailProductRepository(Context context) {
        super(context, ExhibitedStockDetailProduct.class);
    }

    public List<ExhibitedStockDetailProduct> getAllByExhibitedStockDetail(long exhibitedStockDetailId) {
        try {
            // Returns all rows whose exhibited_stock_detail_id equals the id. An unknown id gives
            // an empty list, and so does a query error, after it is logged.
            return dao.queryForEq("exhibited_stock_detail_id", exhibitedStockDetailId);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
