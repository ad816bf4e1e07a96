/*
 * Maps a SKU to a table row and builds it, along with its extra barcodes, from one server JSON
 * object. Required keys go through get calls and throw when missing. Optional ones fall back to
 * defaults or null through opt calls and isNull checks. The nested ProductBarcodes array becomes
 * ProductBarcode objects tied to this product's id. These objects are not columns of this table
 * and are kept apart for separate saving.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A sellable item (SKU): one colour and size of a product model, with its GTINs and prices.
 * stamp is the server's "yyyyMMddHHmmss" time of the last change, which sorts as text; the
 * server sends the code "DELETED" for a product that was removed.
 */
@DatabaseTable(tableName = "Product")
public class Product {
    /**
     * The primary key is the server's Id, never generated locally.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "code", index = true)
    private String code;
    @DatabaseField(columnName = "product_model_id", index = true)
    private long productModelId;
    @DatabaseField(columnName = "color_id")
    private long colorId;
    @DatabaseField(columnName = "size_id")
    private long sizeId;
    /**
     * Each GTIN column is indexed and may be null when the server sends no value.
     */
    @DatabaseField(columnName = "gtin", index = true)
    private String gtin;
    @DatabaseField(columnName = "gtin2", index = true)
    private String gtin2;
    @DatabaseField(columnName = "gtin3", index = true)
    private String gtin3;
    @DatabaseField(columnName = "extra_barcodes")
    private String extraBarcodes;
    @DatabaseField(columnName = "price1")
    private float price1;
    @DatabaseField(columnName = "price2")
    private float price2;
    @DatabaseField(columnName = "price3")
    private float price3;
    @DatabaseField(columnName = "inventoriable")
    private boolean inventoriable;
    @DatabaseField(columnName = "omit_color_in_picking")
    private boolean omitColorInPicking;
    /**
     * Compared as text, so "20240102000000" sorts after "20231231235959" without date parsing.
     */
    @DatabaseField(columnName = "stamp")
    private String stamp;

    /** Barcodes that came with the product; they are stored in their own table. */
    private List<ProductBarcode> productBarcodes = new ArrayList<>();

    /**
     * Used by ORMLite when reading rows; productBarcodes stays empty for such objects.
     */
    public Product() {
    }

    public Product(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.code = json.getString("Code");
        // optLong yields 0 when ProductModelId, ColorId or SizeId is absent, so 0 stands for no
        // model, colour or size.
        this.productModelId = json.optLong("ProductModelId");
        this.colorId = json.optLong("ColorId");
        this.sizeId = json.optLong("SizeId");
        // isNull is true for a missing key as well as for a JSON null, so both leave the field as
        // a Java null instead of reaching getString.
        this.gtin = json.isNull("Gtin") ? null : json.getString("Gtin");
        this.gtin2 = json.isNull("Gtin2") ? null : json.getString("Gtin2");
        this.gtin3 = json.isNull("Gtin3") ? null : json.getString("Gtin3");
        this.extraBarcodes = json.isNull("ExtraBarcodes") ? null : json.getString("ExtraBarcodes");
        // optDouble defaults to 0 and the value is narrowed to float, so a price of 19.99 is kept
        // as the nearest float.
        this.price1 = (float) json.optDouble("Price1", 0);
        this.price2 = (float) json.optDouble("Price2", 0);
        this.price3 = (float) json.optDouble("Price3", 0);
        // A product with no Inventoriable key counts as inventoriable. A missing
        // OmitColorInPicking gives false.
        this.inventoriable = json.optBoolean("Inventoriable", true);
        this.omitColorInPicking = json.optBoolean("OmitColorInPicking", false);
        this.stamp = json.isNull("Stamp") ? null : json.getString("Stamp");
        // optJSONArray returns null when the key is absent or not an array, leaving the list
        // empty.
        JSONArray barcodes = json.optJSONArray("ProductBarcodes");
        if (barcodes != null) {
            for (int i = 0; i < barcodes.length(); i++) {
                // Passes this product's id, already set above, so each barcode links to the
                // product that contains it.
                productBarcodes.add(new ProductBarcode(barcodes.getJSONObject(i), id));
            }
        }
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getProductModelId() {
        return productModelId;
    }

    public void setProductModelId(long productModelId) {
        this.productModelId = productModelId;
    }

    public long getColorId() {
        return colorId;
    }

    public void setColorId(long colorId) {
        this.colorId = colorId;
    }

    public long getSizeId() {
        return sizeId;
    }

    public void setSizeId(long sizeId) {
        this.sizeId = sizeId;
    }

    public String getGtin() {
        return gtin;
    }

    public String getGtin2() {
        return gtin2;
    }

    public String getGtin3() {
        return gtin3;
    }

    public float getPrice1() {
        return price1;
    }

    public float getPrice2() {
        return price2;
    }

    public float getPrice3() {
        return price3;
    }

    public boolean isInventoriable() {
        return inventoriable;
    }

    public boolean isOmitColorInPicking() {
        return omitColorInPicking;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect this product.
     */
    public List<ProductBarcode> getProductBarcodes() {
        return productBarcodes;
    }
}
