/*
 * Converts between a filter constant and the number stored in a tag, with getValue giving the
 * number for encoding.
 */
package com.fendatro.android.smartretail.enumerators;

/**
 * The 3-bit filter value of a GS1 SGTIN EPC.
 */
public enum SGTIN_FILTER {
    ALL_OTHERS(0),
    RETAIL_CONSUMER_TRADE_ITEM(1),
    STANDARD_TRADE_ITEM_GROUPING(2),
    SINGLE_SHIPPING_CONSUMER_TRADE_ITEM(3),
    INNER_TRADE_ITEM_GROUPING(4),
    RESERVED(5),
    UNIT_LOAD(6),
    COMPONENT_INSIDE_TRADE_ITEM(7);

    private final int value;

    SGTIN_FILTER(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over the eight constants; a value outside 0..7 returns null rather than
     * throwing.
     */
    public static SGTIN_FILTER fromValue(int value) {
        for (SGTIN_FILTER filter : values()) {
            if (filter.value == value) {
                return filter;
            }
        }
        return null;
    }
}
