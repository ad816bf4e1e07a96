// Stand-in for the Zebra RFID API3 SDK class DYNAMIC_POWER_OPTIMIZATION: the reader's dynamic power optimization setting.
package com.zebra.rfid.api3;

public enum DYNAMIC_POWER_OPTIMIZATION {
    /**
     * Only DISABLE here; the SDK also has ENABLE.
     */
    DISABLE
}
