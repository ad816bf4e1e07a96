// Stand-in for the Zebra RFID API3 SDK class LOCK_DATA_FIELD: a tag memory area that a lock operation applies to.
package com.zebra.rfid.api3;

public enum LOCK_DATA_FIELD {
    LOCK_KILL_PASSWORD,
    LOCK_ACCESS_PASSWORD,
    LOCK_EPC_MEMORY,
    LOCK_TID_MEMORY,
    LOCK_USER_MEMORY
}
