// Stand-in for the Zebra RFID API3 SDK class FILTER_ACTION: the kind of action a pre-filter takes.
package com.zebra.rfid.api3;

public enum FILTER_ACTION {
    FILTER_ACTION_STATE_AWARE
}
