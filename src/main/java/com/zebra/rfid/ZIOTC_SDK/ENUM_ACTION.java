/*
 * Defines eight select actions numbered 0 to 7 and converts between them and two kinds of text.
 * One is the plain number; the other is a two-part name written either in inventoried-flag terms
 * (INVA, INVB, FLIPAB) or in SL terms (ASSERTSL, DEASSERTSL, NEGATESL). getEnum parses the number,
 * getEnumName accepts names from either family, and getEnumStringValue produces the name in one
 * chosen family, so names round-trip through the last two.
 */
package com.zebra.rfid.ZIOTC_SDK;

public enum ENUM_ACTION {
    INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL(0),
    INV_A_OR_ASRT_SL(1),
    NOT_INV_B_OR_NOT_DSRT_SL(2),
    INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL(3),
    INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL(4),
    INV_B_OR_DSRT_SL(5),
    NOT_INV_A_OR_NOT_ASRT_SL(6),
    NOT_INV_A2BB2A_OR_NOT_NEG_SL(7);

    private int enumValue;

    public int getEnumValue() {
        return this.enumValue;
    }

    private ENUM_ACTION(int i) {
        this.enumValue = i;
    }

    /**
     * The text is parsed as an int; values outside 0 to 7 return null.
     */
    public static ENUM_ACTION getEnum(String str) {
        int intValue = ((Integer) ZIOTCUtil.ParseValueTypeFromString(str, "int")).intValue();
        if (intValue == 0) {
            return INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL;
        }
        if (intValue == 1) {
            return INV_A_OR_ASRT_SL;
        }
        if (intValue == 2) {
            return NOT_INV_B_OR_NOT_DSRT_SL;
        }
        if (intValue == 3) {
            return INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL;
        }
        if (intValue == 4) {
            return INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL;
        }
        if (intValue == 5) {
            return INV_B_OR_DSRT_SL;
        }
        if (intValue == 6) {
            return NOT_INV_A_OR_NOT_ASRT_SL;
        }
        if (intValue != 7) {
            return null;
        }
        return NOT_INV_A2BB2A_OR_NOT_NEG_SL;
    }

    /**
     * Each action has one name in each family, so two names land on the same constant: "INVA_INVB"
     * and "ASSERTSL_DEASSERTSL" both give the action numbered 0. The char codes set by the switch
     * are only labels; '\b', '\t', '\n', '\f' and '\r' are 8, 9, 10, 12 and 13, so
     * "DEASSERTSL_NOTHING" takes code 8 and returns INV_B_OR_DSRT_SL. An unlisted name keeps 65535
     * and returns null, and a null argument throws NullPointerException from the string switch.
     */
    public static ENUM_ACTION getEnumName(String str) {
        char c;
        switch (str) {
            case "NOTHING_FLIPAB":
                c = 6;
                break;
            case "ASSERTSL_DEASSERTSL":
                c = 1;
                break;
            case "INVA_INVB":
                c = 0;
                break;
            case "DEASSERTSL_NOTHING":
                c = '\b';
                break;
            case "INVA_NOTHING":
                c = 2;
                break;
            case "INVB_NOTHING":
                c = 11;
                break;
            case "NEGATESL_NOTHING":
                c = 5;
                break;
            case "DEASSERTSL_ASSERTSL":
                c = 7;
                break;
            case "INVB_INVA":
                c = '\t';
                break;
            case "FLIPAB_NOTHING":
                c = 4;
                break;
            case "ASSERTSL_NOTHING":
                c = 3;
                break;
            case "NOTHING_NEGATESL":
                c = '\n';
                break;
            case "NOTHING_ASSERTSL":
                c = '\f';
                break;
            case "NOTHING_INVA":
                c = 14;
                break;
            case "NOTHING_DEASSERTSL":
                c = '\r';
                break;
            case "NOTHING_INVB":
                c = 15;
                break;
            default:
                c = 65535;
                break;
        }
        if (c == 0) {
            return INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL;
        }
        if (c == 1) {
            return INV_A_NOT_INV_B_OR_ASRT_SL_NOT_DSRT_SL;
        }
        if (c == 2) {
            return INV_A_OR_ASRT_SL;
        }
        if (c == 3) {
            return INV_A_OR_ASRT_SL;
        }
        if (c == 4) {
            return INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL;
        }
        if (c == 5) {
            return INV_A2BB2A_NOT_INV_A_OR_NEG_SL_NOT_ASRT_SL;
        }
        if (c == 6) {
            return NOT_INV_A2BB2A_OR_NOT_NEG_SL;
        }
        if (c == 7) {
            return INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL;
        }
        if (c == 8) {
            return INV_B_OR_DSRT_SL;
        }
        if (c == 9) {
            return INV_B_NOT_INV_A_OR_DSRT_SL_NOT_ASRT_SL;
        }
        if (c == 10) {
            return NOT_INV_A2BB2A_OR_NOT_NEG_SL;
        }
        if (c == 11) {
            return INV_B_OR_DSRT_SL;
        }
        if (c == 12) {
            return NOT_INV_A_OR_NOT_ASRT_SL;
        }
        if (c == 13) {
            return NOT_INV_B_OR_NOT_DSRT_SL;
        }
        if (c == 14) {
            return NOT_INV_A_OR_NOT_ASRT_SL;
        }
        if (c != 15) {
            return null;
        }
        return NOT_INV_B_OR_NOT_DSRT_SL;
    }

    /**
     * Any argument containing "SL" selects the SL name family; anything else selects the
     * inventoried-flag family. The SL branch lists every value from 0 to 7, so a default is
     * reached only for value 0 in the flag branch, and its "INVA_INVB" is the flag name for 0.
     * Example: INV_B_OR_DSRT_SL has value 5, so with "SL" it yields "DEASSERTSL_NOTHING" and
     * without it "INVB_NOTHING", and getEnumName maps either back to INV_B_OR_DSRT_SL.
     */
    public String getEnumStringValue(String str) {
        String str2 = "INVA_INVB";
        if (str.contains("SL")) {
            switch (getEnumValue()) {
                case 0:
                    return "ASSERTSL_DEASSERTSL";
                case 1:
                    return "ASSERTSL_NOTHING";
                case 2:
                    return "NOTHING_DEASSERTSL";
                case 3:
                    return "NEGATESL_NOTHING";
                case 4:
                    return "DEASSERTSL_ASSERTSL";
                case 5:
                    return "DEASSERTSL_NOTHING";
                case 6:
                    return "NOTHING_ASSERTSL";
                case 7:
                    return "NOTHING_NEGATESL";
                default:
                    return str2;
            }
        } else {
            switch (getEnumValue()) {
                case 1:
                    return "INVA_NOTHING";
                case 2:
                    return "NOTHING_INVB";
                case 3:
                    return "FLIPAB_NOTHING";
                case 4:
                    return "INVB_INVA";
                case 5:
                    return "INVB_NOTHING";
                case 6:
                    return "NOTHING_INVA";
                case 7:
                    return "NOTHING_FLIPAB";
                default:
                    return str2;
            }
        }
    }
}
