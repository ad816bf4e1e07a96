// Stand-in for the Zebra RFID API3 SDK class TARGET: the tag flag a state-aware pre-filter acts on.
package com.zebra.rfid.api3;

public enum TARGET {
    TARGET_SL,
    TARGET_INVENTORIED_STATE_S0,
    TARGET_INVENTORIED_STATE_S1,
    TARGET_INVENTORIED_STATE_S2,
    TARGET_INVENTORIED_STATE_S3
}
