/*
 * The four memory banks of a Gen2 RFID tag.
 */
package com.fendatro.android.smartretail.enumerators;

public enum RFID_MEMORY_BANK {
    EPC,
    TID,
    USER,
    RESV
}
