// Stand-in for the Zebra RFID API3 SDK class SL_FLAG: which tags a singulation takes by their SL flag: all, or only those with SL asserted.
package com.zebra.rfid.api3;

public enum SL_FLAG {
    /**
     * The SDK also has SL_FLAG_DEASSERTED, which this stub lacks.
     */
    SL_ALL,
    SL_FLAG_ASSERTED
}
