/*
 * Links one EPC to a stock adjustment detail through that detail's id. The link column is indexed
 * so the EPCs of one detail can be queried by it; the row id is generated on insert.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag read for a stock adjustment detail.
 */
@DatabaseTable(tableName = "StockAdjustmentDetailEPC")
public class StockAdjustmentDetailEPC {
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    @DatabaseField(columnName = "stock_adjustment_detail_id", index = true)
    private long stockAdjustmentDetailId;
    @DatabaseField(columnName = "epc")
    private String epc;

    public StockAdjustmentDetailEPC() {
    }

    public StockAdjustmentDetailEPC(long stockAdjustmentDetailId, String epc) {
        this.stockAdjustmentDetailId = stockAdjustmentDetailId;
        this.epc = epc;
    }
}
