/*
 * Finds sale order packages by label barcode, returning the first match or null, or lists those of
 * one sale order. Each query prints SQLException and falls back to null or an empty list.
 */
package com.fendatro.android.smartretail.repositories;

import android.content.Context;

import com.fendatro.android.smartretail.entities.SaleOrderPackage;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SaleOrderPackageRepository extends GenericRepository<SaleOrderPackage> {
    public SaleOrderPackageRepository(Context context) {
        super(context, SaleOrderPackage.class);
    }

    /**
     * The package with that label barcode, or null.
     */
    public SaleOrderPackage getByBarcode(String barcode) {
        try {
            // SelectArg sends the barcode as a bound ? argument rather than as SQL text, so a
            // scanned value with quotes is matched literally.
            return dao.queryBuilder().where().eq("barcode", new SelectArg(barcode)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<SaleOrderPackage> getAllBySaleOrder(long saleOrderId) {
        try {
            return dao.queryBuilder().where().eq("sale_order_id", saleOrderId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
