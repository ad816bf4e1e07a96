// Stand-in for the Zebra RFID API3 SDK class MEMORY_BANK: a tag memory bank.
package com.zebra.rfid.api3;

public enum MEMORY_BANK {
    MEMORY_BANK_RESERVED,
    MEMORY_BANK_EPC,
    MEMORY_BANK_TID,
    MEMORY_BANK_USER
}
