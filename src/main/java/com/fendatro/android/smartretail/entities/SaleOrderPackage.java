/*
 * Maps one package of a sale order to a table row. The order id comes from the caller, and the
 * barcode is read from JSON.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package of a sale order, known by the barcode on its label.
 */
@DatabaseTable(tableName = "SaleOrderPackage")
public class SaleOrderPackage {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "sale_order_id", index = true)
    private long saleOrderId;
    /**
     * Indexed so that a package can be found by its scanned barcode.
     */
    @DatabaseField(columnName = "barcode", index = true)
    private String barcode;

    public SaleOrderPackage() {
    }

    /**
     * Id and Barcode are required and throw JSONException when missing; saleOrderId is stored as
     * given.
     */
    public SaleOrderPackage(JSONObject json, long saleOrderId) throws JSONException {
        this.id = json.getLong("Id");
        this.saleOrderId = saleOrderId;
        this.barcode = json.getString("Barcode");
    }

    public long getSaleOrderId() {
        return saleOrderId;
    }

    public String getBarcode() {
        return barcode;
    }
}
