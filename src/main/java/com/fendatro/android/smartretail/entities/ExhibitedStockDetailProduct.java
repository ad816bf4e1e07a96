/*
 * Links one product to an exhibition line, so a line can be matched by more than one product. It
 * is built from server JSON but gets its own generated id.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product that counts for an exhibition line.
 */
@DatabaseTable(tableName = "ExhibitedStockDetailProduct")
public class ExhibitedStockDetailProduct {
    /**
     * Generated on insert; the JSON carries no id for this link.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long id;
    /**
     * Holds the value of ExhibitedStockDetail.getId for the matched line.
     */
    @DatabaseField(columnName = "exhibited_stock_detail_id")
    private long exhibitedStockDetailId;
    @DatabaseField(columnName = "product_id")
    private long productId;

    public ExhibitedStockDetailProduct() {
    }

    public ExhibitedStockDetailProduct(JSONObject json) throws JSONException {
        // Both keys are required, and getLong throws if either is missing.
        this.exhibitedStockDetailId = json.getLong("ExhibitedStockDetailId");
        this.productId = json.getLong("ProductId");
    }

    public long getExhibitedStockDetailId() {
        return exhibitedStockDetailId;
    }

    public long getProductId() {
        return productId;
    }
}
