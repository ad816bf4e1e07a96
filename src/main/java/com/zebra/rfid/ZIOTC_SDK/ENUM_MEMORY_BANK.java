/*
 * Maps the four tag memory banks to lower-case names, where RESV is written "reserved".
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_MEMORY_BANK {
    EPC("epc"),
    TID("tid"),
    USER("user"),
    RESV("reserved");

    private String enumValue;

    public String getEnumValue() {
        return this.enumValue;
    }

    private ENUM_MEMORY_BANK(String str) {
        this.enumValue = str;
    }

    /**
     * Only the exact lower-case names convert; "EPC" or "resv" leave c at 65535 and return null.
     */
    public static ENUM_MEMORY_BANK getEnum(String str) {
        String arr = (String) ZIOTCUtil.ParseValueTypeFromString(str, "String");
        char c = 65535;
        switch (arr) {
            case "epc":
                c = 0;
                break;
            case "tid":
                c = 1;
                break;
            case "user":
                c = 2;
                break;
            case "reserved":
                c = 3;
                break;
        }
        if (c == 0) {
            return EPC;
        }
        if (c == 1) {
            return TID;
        }
        if (c == 2) {
            return USER;
        }
        if (c != 3) {
            return null;
        }
        return RESV;
    }
}
