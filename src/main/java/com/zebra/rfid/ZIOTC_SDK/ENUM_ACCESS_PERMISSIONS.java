/*
 * Maps access-permission codes between single-character strings and enum constants, with "x"
 * standing for UNKNOWN.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_ACCESS_PERMISSIONS {
    ACCESSIBLE("0"),
    PERM_ACCESSIBLE("1"),
    SECURED_ACCESSIBLE("2"),
    ALWAYS_NOT_ACCESSIBLE("3"),
    UNKNOWN("x");

    private String enumValue;

    public String getEnumValue() {
        return this.enumValue;
    }

    private ENUM_ACCESS_PERMISSIONS(String str) {
        this.enumValue = str;
    }

    /**
     * The input first passes through ZIOTCUtil.ParseValueTypeFromString and is then matched by
     * hash code before equals. A one-character string hashes to its character code, so "0" lands
     * in case 48 and "x" in case 120, and equals rules out other strings that share that hash.
     * Anything unmatched leaves c at 65535 and returns null.
     */
    public static ENUM_ACCESS_PERMISSIONS getEnum(String str) {
        String arr = (String) ZIOTCUtil.ParseValueTypeFromString(str, "String");
        char c = 65535;
        switch (arr.hashCode()) {
            case 48:
                if (arr.equals("0")) {
                    c = 0;
                    break;
                }
                break;
            case 49:
                if (arr.equals("1")) {
                    c = 1;
                    break;
                }
                break;
            case 50:
                if (arr.equals("2")) {
                    c = 2;
                    break;
                }
                break;
            case 51:
                if (arr.equals("3")) {
                    c = 3;
                    break;
                }
                break;
            case 120:
                if (arr.equals("x")) {
                    c = 4;
                    break;
                }
                break;
        }
        if (c == 0) {
            return ACCESSIBLE;
        }
        if (c == 1) {
            return PERM_ACCESSIBLE;
        }
        if (c == 2) {
            return SECURED_ACCESSIBLE;
        }
        if (c == 3) {
            return ALWAYS_NOT_ACCESSIBLE;
        }
        if (c != 4) {
            return null;
        }
        return UNKNOWN;
    }
}
