// Stand-in for the Zebra RFID API3 SDK class BATCH_MODE: the reader's batch mode setting.
package com.zebra.rfid.api3;

public enum BATCH_MODE {
    /**
     * Only DISABLE in this stub; the SDK also offers AUTO and ENABLE.
     */
    DISABLE
}
