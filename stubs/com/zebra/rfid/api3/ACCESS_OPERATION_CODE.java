// Stand-in for the Zebra RFID API3 SDK class ACCESS_OPERATION_CODE: the code of a tag access operation carried by a TagData.
package com.zebra.rfid.api3;

public enum ACCESS_OPERATION_CODE {
    /**
     * Only the read code exists here; the SDK also has write, lock and kill codes.
     */
    ACCESS_OPERATION_READ
}
