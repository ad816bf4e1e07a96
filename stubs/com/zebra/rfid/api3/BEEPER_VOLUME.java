// Stand-in for the Zebra RFID API3 SDK class BEEPER_VOLUME: the reader's beeper volume.
package com.zebra.rfid.api3;

public enum BEEPER_VOLUME {
    /**
     * Only QUIET_BEEP here; the SDK also has high, medium and low beeps.
     */
    QUIET_BEEP
}
