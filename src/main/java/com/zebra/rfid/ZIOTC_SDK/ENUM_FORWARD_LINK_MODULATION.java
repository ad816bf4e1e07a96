/*
 * Names the three forward link modulation choices, using each constant's own name as its text
 * value.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_FORWARD_LINK_MODULATION {
    PR_ASK("PR_ASK"),
    SSB_ASK("SSB_ASK"),
    DSB_ASK("DSB_ASK");

    private String enumValue;


    public String getEnumValue() {
        return this.enumValue;
    }

    private ENUM_FORWARD_LINK_MODULATION(String str) {
        this.enumValue = str;
    }

    /**
     * Matching is exact and case-sensitive, so "pr_ask" returns null, as does any other unlisted
     * text.
     */
    public static ENUM_FORWARD_LINK_MODULATION getEnum(String str) {
        String arr = (String) ZIOTCUtil.ParseValueTypeFromString(str, "String");
        char c = 65535;
        switch (arr) {
            case "DSB_ASK":
                c = 2;
                break;
            case "PR_ASK":
                c = 0;
                break;
            case "SSB_ASK":
                c = 1;
                break;
        }
        if (c == 0) {
            return PR_ASK;
        }
        if (c == 1) {
            return SSB_ASK;
        }
        if (c != 2) {
            return null;
        }
        return DSB_ASK;
    }
}
