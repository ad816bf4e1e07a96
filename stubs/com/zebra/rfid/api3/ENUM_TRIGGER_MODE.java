// Stand-in for the Zebra RFID API3 SDK class ENUM_TRIGGER_MODE: what the handheld trigger drives: RFID operations or the barcode scanner.
package com.zebra.rfid.api3;

public enum ENUM_TRIGGER_MODE {
    RFID_MODE,
    BARCODE_MODE
}
