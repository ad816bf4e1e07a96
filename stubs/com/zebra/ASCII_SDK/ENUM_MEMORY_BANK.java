// Stand-in for the Zebra ASCII SDK's ENUM_MEMORY_BANK.
package com.zebra.ASCII_SDK;

public enum ENUM_MEMORY_BANK {
    RESV, EPC, TID, USER
}
