/*
 * Maps the configuration save and restore modes to the lower-case keywords used in their text
 * form, and back.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_CHANGE_CONFIG_MODE {
    SAVE_CONFIG("saveconfig"),
    SAVE_CUSOME_DEFAULTS("savecustomdefaults"),
    RESTORE_CUSOME_DEFAULTS("restorecustomdefaults"),
    RESTORE_FACTORY_DEFAULTS("restorefactorydefaults");

    private String enumValue;

    public String getEnumValue() {
        return this.enumValue;
    }

    private ENUM_CHANGE_CONFIG_MODE(String str) {
        this.enumValue = str;
    }

    /**
     * After ZIOTCUtil.ParseValueTypeFromString, the keyword must match one of the four lower-case
     * strings exactly. Any other text, including a different letter case, leaves c at 65535 and
     * returns null.
     */
    public static ENUM_CHANGE_CONFIG_MODE getEnum(String str) {
        String arr = (String) ZIOTCUtil.ParseValueTypeFromString(str, "String");
        char c = 65535;
        switch (arr) {
            case "restorefactorydefaults":
                c = 3;
                break;
            case "restorecustomdefaults":
                c = 2;
                break;
            case "saveconfig":
                c = 0;
                break;
            case "savecustomdefaults":
                c = 1;
                break;
        }
        if (c == 0) {
            return SAVE_CONFIG;
        }
        if (c == 1) {
            return SAVE_CUSOME_DEFAULTS;
        }
        if (c == 2) {
            return RESTORE_CUSOME_DEFAULTS;
        }
        if (c != 3) {
            return null;
        }
        return RESTORE_FACTORY_DEFAULTS;
    }
}
