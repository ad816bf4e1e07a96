package com.fendatro.android.smartretail.enumerators;

/**
 * Gen2 inventory session; the value is the session number the readers take.
 */
public enum RFID_SESSION {
    /**
     * The value matches the Gen2 session number, S0 to S3.
     */
    SESSION_S0(0),
    SESSION_S1(1),
    SESSION_S2(2),
    SESSION_S3(3);

    private final int enumValue;

    RFID_SESSION(int enumValue) {
        this.enumValue = enumValue;
    }

    public int getEnumValue() {
        return enumValue;
    }
}
