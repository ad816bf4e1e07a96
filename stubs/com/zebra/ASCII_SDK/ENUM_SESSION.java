// Stand-in for the Zebra ASCII SDK's ENUM_SESSION.
package com.zebra.ASCII_SDK;

public enum ENUM_SESSION {
    S0, S1, S2, S3;

    /** The session of the given number ("0" to "3") */
    public static ENUM_SESSION getEnum(String value) {
        return values()[Integer.parseInt(value)];
    }
}
