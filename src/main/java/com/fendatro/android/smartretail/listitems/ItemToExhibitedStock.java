/*
 * Immutable row of the exhibited-stock list, set once by its constructor and read through the
 * code, description and stock getters.
 */
package com.fendatro.android.smartretail.listitems;

/**
 * An exhibited stock detail that still lacks stock, with how many units are missing.
 */
public class ItemToExhibitedStock {
    private final long detailId;
    private final String code;
    private final String description;
    private final int stock;
    /**
     * Category code and description travel with the row alongside the product's code and
     * description.
     */
    private final String categoryCode;
    private final String categoryDescription;
    private final int stockQuantity;

    /**
     * Arguments are stored as given with no checks, so null strings stay null and stock may be any
     * int, negative included.
     */
    public ItemToExhibitedStock(long detailId, String code, String description, int stock,
                                String categoryCode, String categoryDescription, int stockQuantity) {
        this.detailId = detailId;
        this.code = code;
        this.description = description;
        this.stock = stock;
        this.categoryCode = categoryCode;
        this.categoryDescription = categoryDescription;
        this.stockQuantity = stockQuantity;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getStock() {
        return stock;
    }
}
