/*
 * Represents sessions S0 to S3 as the numbers 0 to 3 and converts them to and from both number
 * text and the "S"-prefixed names.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_SESSION
{
    SESSION_S0(0), SESSION_S1(1), SESSION_S2(2), SESSION_S3(3);

    private int enumValue;

    private ENUM_SESSION(int value) {
        enumValue = value;
    }

    public int getEnumValue() {
        return enumValue;
    }

    /**
     * The text is parsed as an int; numbers outside 0 to 3 return null.
     */
    public static ENUM_SESSION getEnum(String value){
        ENUM_SESSION result = null;
        int intValue = (Integer)ZIOTCUtil.ParseValueTypeFromString(value, "int");
        switch (intValue){
            case 0:
                result = SESSION_S0;
                break;
            case 1:
                result = SESSION_S1;
                break;
            case 2:
                result = SESSION_S2;
                break;
            case 3:
                result = SESSION_S3;
                break;
        }

        return result;
    }

    /**
     * The initial "S0" is only a fallback, since every constant's value is one of the four listed
     * cases.
     */
    public String getEnumStringValue()
    {
        String result = "S0";

        switch(this.getEnumValue())
        {
            case 0:
                result = "S0";
                break;
            case 1:
                result = "S1";
                break;
            case 2:
                result = "S2";
                break;
            case 3:
                result = "S3";
                break;
        }

        return result;
    }

    /**
     * Unlike getEnum, this does not reject an unlisted name: it returns 0, the same result as
     * "S0", so a caller cannot tell the two apart.
     */
    public static int getIntValue(String value)
    {
        int result = 0;

        switch (value)
        {
            case "S0":
                result = 0;
                break;
            case "S1":
                result = 1;
                break;
            case "S2":
                result = 2;
                break;
            case "S3":
                result = 3;
                break;
        }

        return result;
    }
}
