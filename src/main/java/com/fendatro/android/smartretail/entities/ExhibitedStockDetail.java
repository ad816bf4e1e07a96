/*
 * Stores one exhibition line from the server: an article code with optional description and
 * category, its minimum display quantity and the store's stock of it. The products that count for
 * the line are ExhibitedStockDetailProduct rows pointing to this id. Nothing changes after
 * construction, since the class has getters only.
 */
package com.fendatro.android.smartretail.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an exhibition: an article (with its category) that must be on display at least
 * min_stock times, and the stock the store holds of it.
 */
@DatabaseTable(tableName = "ExhibitedStockDetail")
public class ExhibitedStockDetail {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * Holds the value of ExhibitedStock.getId for the exhibition this line belongs to.
     */
    @DatabaseField(columnName = "exhibited_stock_id")
    private long exhibitedStockId;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "category_code")
    private String categoryCode;
    @DatabaseField(columnName = "category_description")
    private String categoryDescription;
    /**
     * The minimum number of units the line must have on display.
     */
    @DatabaseField(columnName = "min_stock")
    private int minStock;
    /**
     * The store's stock for this line as sent by the server, kept separate from min_stock.
     */
    @DatabaseField(columnName = "stock_quantity")
    private int stockQuantity;

    public ExhibitedStockDetail() {
    }

    public ExhibitedStockDetail(JSONObject json) throws JSONException {
        this.id = json.getLong("Id");
        this.exhibitedStockId = json.getLong("ExhibitedStockId");
        // "Code" is required, while the description and both category fields are left null when
        // absent or JSON null.
        this.code = json.getString("Code");
        this.description = json.isNull("Description") ? null : json.getString("Description");
        this.categoryCode = json.isNull("CategoryCode") ? null : json.getString("CategoryCode");
        this.categoryDescription = json.isNull("CategoryDescription") ? null : json.getString("CategoryDescription");
        // Both integers are required: getInt throws JSONException when the key is missing or its
        // value is not a number.
        this.minStock = json.getInt("MinStock");
        this.stockQuantity = json.getInt("StockQuantity");
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public int getMinStock() {
        return minStock;
    }

    public int getStockQuantity() {
        return stockQuantity;
    }
}
