package com.fendatro.android.smartretail.enumerators;

/**
 * Which piece of a garment sold in pieces a tag belongs to; SKU is a tag of the whole product.
 * The value is the hex digit that an SGTIN tag carries for it (after the first 17 digits) and the
 * index of its name in R.array.component_array.
 */
public enum COMPONENT {
    SKU(0),
    TOP(1),
    BOTTOM(2);

    private final int value;

    COMPONENT(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value other than 0, 1 or 2, so callers must handle null.
     */
    public static COMPONENT fromValue(int value) {
        for (COMPONENT component : values()) {
            if (component.value == value) {
                return component;
            }
        }
        return null;
    }
}
