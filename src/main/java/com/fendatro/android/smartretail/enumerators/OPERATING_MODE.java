package com.fendatro.android.smartretail.enumerators;

/**
 * What the reader's trigger drives: an RFID inventory or the barcode scanner.
 */
public enum OPERATING_MODE {
    /**
     * enumValue now equals the ordinal, but the two differ once constants are reordered.
     */
    MODE_RFID(0),
    MODE_BARCODE(1);

    private final int enumValue;

    OPERATING_MODE(int enumValue) {
        this.enumValue = enumValue;
    }

    public int getEnumValue() {
        return enumValue;
    }
}
