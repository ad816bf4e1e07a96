/*
 * Records one product's stock difference as a row of StockAdjustmentDetail. It ties a product id
 * and a quantity to the id of the reason chosen for it, and the database assigns the row id on
 * insert.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stock difference of one product found on the device, with the reason for it.
 */
@DatabaseTable(tableName = "StockAdjustmentDetail")
public class StockAdjustmentDetail {
    /**
     * Zero until the row is inserted, when ORMLite fills in the generated key.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "product_id")
    private long productId;
    @DatabaseField(columnName = "quantity")
    private int quantity;
    /**
     * Holds the id of a StockAdjustmentDiffMotive row, not the object itself.
     */
    @DatabaseField(columnName = "stock_adjustment_diff_motive_id")
    private long stockAdjustmentDiffMotiveId;

    public StockAdjustmentDetail() {
    }

    public StockAdjustmentDetail(long productId, int quantity, long stockAdjustmentDiffMotiveId) {
        this.productId = productId;
        this.quantity = quantity;
        this.stockAdjustmentDiffMotiveId = stockAdjustmentDiffMotiveId;
    }

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getStockAdjustmentDiffMotiveId() {
        return stockAdjustmentDiffMotiveId;
    }
}
