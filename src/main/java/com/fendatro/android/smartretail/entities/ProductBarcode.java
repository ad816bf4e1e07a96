/*
 * Maps one extra barcode of a product to a table row, linked through productId.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A further barcode of a product, besides its code and GTINs.
 */
@DatabaseTable(tableName = "ProductBarcode")
public class ProductBarcode {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "product_id", index = true)
    private long productId;
    @DatabaseField(columnName = "barcode", index = true)
    private String barcode;

    public ProductBarcode() {
    }

    /**
     * The product id comes from the caller, not from the barcode JSON. Id and Barcode are required
     * and throw JSONException when missing.
     */
    public ProductBarcode(JSONObject json, long productId) throws JSONException {
        this.id = json.getLong("Id");
        this.productId = productId;
        this.barcode = json.getString("Barcode");
    }
}
