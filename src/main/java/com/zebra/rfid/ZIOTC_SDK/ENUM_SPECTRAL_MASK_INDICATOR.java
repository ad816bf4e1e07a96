/*
 * Maps spectral mask indicators to the words unKnown, Single, Multi and Dense.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_SPECTRAL_MASK_INDICATOR
{
    SMI_UNKNOWN("unKnown"),
    SMI_SI("Single"),
    SMI_MI("Multi"),
    SMI_DI("Dense");

    private String enumValue;

    public String getEnumValue() {
        return this.enumValue;
    }

    private ENUM_SPECTRAL_MASK_INDICATOR(String str) {
        this.enumValue = str;
    }

    /**
     * Matching is case-sensitive, including the mixed-case "unKnown". "unknown" or any other
     * unlisted text returns null.
     */
    public static ENUM_SPECTRAL_MASK_INDICATOR getEnum(String str) {
        String arr = (String) ZIOTCUtil.ParseValueTypeFromString(str, "String");
        char c = 65535;
        switch (arr) {
            case "unKnown":
                c = 0;
                break;
            case "Single":
                c = 1;
                break;
            case "Multi":
                c = 2;
                break;
            case "Dense":
                c = 3;
                break;
        }
        if (c == 0) {
            return SMI_UNKNOWN;
        }
        if (c == 1) {
            return SMI_SI;
        }
        if (c == 2) {
            return SMI_MI;
        }
        if (c != 3) {
            return null;
        }
        return SMI_DI;
    }
}
