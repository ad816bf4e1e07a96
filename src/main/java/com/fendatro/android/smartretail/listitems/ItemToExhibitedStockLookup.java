package com.fendatro.android.smartretail.listitems;

import java.util.List;

/**
 * An exhibited stock detail to look for in the deposit, with the EPC regexes of its products so
 * the lookup screen can match the tags it reads.
 */
public class ItemToExhibitedStockLookup {
    private final long detailId;
    private final String description;
    private final String code;
    private final int stock;
    private final List<String> epcRegexes;
    private final String categoryCode;
    private final String categoryDescription;
    private final int stockQuantity;

    /**
     * The regex list is stored as passed, not copied, so later changes by the caller show through
     * here.
     */
    public ItemToExhibitedStockLookup(long detailId, String description, String code, int stock,
                                      List<String> epcRegexes, String categoryCode,
                                      String categoryDescription, int stockQuantity) {
        this.detailId = detailId;
        this.description = description;
        this.code = code;
        this.stock = stock;
        // Each regex is matched by the lookup screen against the EPCs it reads.
        this.epcRegexes = epcRegexes;
        this.categoryCode = categoryCode;
        this.categoryDescription = categoryDescription;
        this.stockQuantity = stockQuantity;
    }

    public long getDetailId() {
        return detailId;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public int getStock() {
        return stock;
    }
}
