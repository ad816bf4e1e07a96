/*
 * Names select targets: the four sessions as values 0 to 3 and the SL flag as 4. getEnum converts
 * from number text, getEnumName converts from the names S0 to S3 and SL, and getEnumStringValue
 * converts back to those names, so getEnumName(t.getEnumStringValue()) returns t for every
 * constant.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_TARGET {
    SESSION_S0(0),
    SESSION_S1(1),
    SESSION_S2(2),
    SESSION_S3(3),
    SL_FLAG(4);

    private int enumValue;

    public int getEnumValue() {
        return this.enumValue;
    }

    private ENUM_TARGET(int i) {
        this.enumValue = i;
    }

    /**
     * The text is parsed as an int; anything outside 0 to 4 returns null.
     */
    public static ENUM_TARGET getEnum(String str) {
        int intValue = ((Integer) ZIOTCUtil.ParseValueTypeFromString(str, "int")).intValue();
        if (intValue == 0) {
            return SESSION_S0;
        }
        if (intValue == 1) {
            return SESSION_S1;
        }
        if (intValue == 2) {
            return SESSION_S2;
        }
        if (intValue == 3) {
            return SESSION_S3;
        }
        if (intValue != 4) {
            return null;
        }
        return SL_FLAG;
    }

    /**
     * Names are exact and case-sensitive. An unlisted name keeps 65535 and returns null, and a
     * null name throws NullPointerException from the string switch.
     */
    public static ENUM_TARGET getEnumName(String str) {
        char c;
        switch (str) {
            case "S0":
                c = 0;
                break;
            case "S1":
                c = 1;
                break;
            case "S2":
                c = 2;
                break;
            case "S3":
                c = 3;
                break;
            case "SL":
                c = 4;
                break;
            default:
                c = 65535;
                break;
        }
        if (c == 0) {
            return SESSION_S0;
        }
        if (c == 1) {
            return SESSION_S1;
        }
        if (c == 2) {
            return SESSION_S2;
        }
        if (c == 3) {
            return SESSION_S3;
        }
        if (c != 4) {
            return null;
        }
        return SL_FLAG;
    }

    /**
     * Values 1 to 4 return their own names and 0 returns "S0". The "S0" fallback for values above
     * 4 is never reached by the five constants.
     */
    public String getEnumStringValue() {
        int enumValue2 = getEnumValue();
        String str = "SL";
        String str2 = "S1";
        String str3 = "S0";
        String str4 = "S2";
        if (enumValue2 != 0) {
            if (enumValue2 == 1) {
                return str2;
            }
            if (enumValue2 == 2) {
                return str4;
            }
            if (enumValue2 != 3) {
                return enumValue2 != 4 ? str3 : str;
            }
            return "S3";
        }
        return str3;
    }
}
