// Stand-in for the Zebra RFID API3 SDK class SESSION: the Gen2 session a singulation uses.
package com.zebra.rfid.api3;

public enum SESSION {
    SESSION_S0,
    SESSION_S1,
    SESSION_S2,
    SESSION_S3;

    /**
     * Returns the session with the given number (0 to 3).
     */
    public static SESSION GetSession(int session) {
        return values()[session];
    }
}
