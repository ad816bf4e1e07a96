// Stand-in for the Zebra RFID API3 SDK class RfidConnectionState: the state of an RFIDReader's connection.
package com.zebra.rfid.api3;

public enum RfidConnectionState {
    CONNECTION_IDLE,
    CONNECTED,
    CONNECTION_LOST,
    READER_INITIATED_DISCONNECTION
}
