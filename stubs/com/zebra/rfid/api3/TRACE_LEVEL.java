// Stand-in for the Zebra RFID API3 SDK class TRACE_LEVEL: the trace level of the reader's log.
package com.zebra.rfid.api3;

public enum TRACE_LEVEL {
    TRACE_LEVEL_OFF
}
