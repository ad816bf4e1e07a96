// Stand-in for the Zebra RFID API3 SDK class INVENTORY_STATE: the inventoried state (A or B) a singulation targets.
package com.zebra.rfid.api3;

public enum INVENTORY_STATE {
    /**
     * Only state A here; the SDK also has state B and A-B flipping.
     */
    INVENTORY_STATE_A
}
