/*
 * Maps the four modulation values to their short text forms FM0, M2, M4 and M8.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_MODULATION
{
    MV_FM0("FM0"),
    MV_2("M2"),
    MV_4("M4"),
    MV_8("M8");

    private String enumValue;

    private ENUM_MODULATION(String value) {
        enumValue = value;
    }

    public String getEnumValue() {
        return enumValue;
    }

    /**
     * result starts as null and is replaced only on an exact, case-sensitive match, so unlisted
     * text returns null.
     */
    public static ENUM_MODULATION getEnum(String value){
        ENUM_MODULATION result = null;
        value = (String)ZIOTCUtil.ParseValueTypeFromString(value, "String");
        switch (value){
            case "FM0":
                result = MV_FM0;
                break;
            case "M2":
                result = MV_2;
                break;
            case "M4":
                result = MV_4;
                break;
            case "M8":
                result = MV_8;
                break;
        }
        return result;
    }
}
