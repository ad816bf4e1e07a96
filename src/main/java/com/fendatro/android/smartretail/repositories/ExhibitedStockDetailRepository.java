/*
 * Adds up stock_quantity over an exhibition's detail lines in one SQL query.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.ExhibitedStock;
import com.fendatro.android.smartretail.entities.ExhibitedStockDetail;

import java.sql.SQLException;

public class ExhibitedStockDetailRepository extends GenericRepository<ExhibitedStockDetail> {
    public ExhibitedStockDetailRepository(Context context) {
        super(context, ExhibitedStockDetail.class);
    }

    /**
     * The units the store holds over all the lines of the exhibition; 0 when it has none.
     */
    public long getStockQuantity(ExhibitedStock exhibitedStock) {
        try {
            // SUM over no rows is NULL, so COALESCE turns it into 0; lines of 3 and 5 give 8. The
            // exhibition's id is bound as a string argument, and an error also gives 0.
            return dao.queryRawValue("SELECT COALESCE(SUM(stock_quantity), 0) FROM \"ExhibitedStockDetail\" WHERE exhibited_stock_id = ?",
                    String.valueOf(exhibitedStock.getId()));
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
