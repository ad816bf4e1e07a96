// Stand-in for the Zebra RFID API3 SDK class LOCK_PRIVILEGE: the lock applied to a tag memory area.
package com.zebra.rfid.api3;

public enum LOCK_PRIVILEGE {
    LOCK_PRIVILEGE_PERMA_LOCK
}
