package com.fendatro.android.smartretail.enumerators;

/**
 * How an audit's progress is grouped: per SKU, or per product model (alone, or with its colour
 * or its size).
 */
public enum GROUP_METHOD {
    /**
     * Constants have no values; renaming or reordering changes name and ordinal.
     */
    SKU,
    PRODUCT_MODEL,
    PRODUCT_MODEL_AND_COLOR,
    PRODUCT_MODEL_AND_SIZE
}
