package com.fendatro.android.smartretail.enumerators;

/**
 * Transmit power steps; each device turns them into its own power value.
 */
public enum POWER_LEVEL {
    /**
     * Declared from lowest to highest, so ordinal order follows power.
     */
    MIN,
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH,
    MAX
}
