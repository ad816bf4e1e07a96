// Stand-in for the Zebra RFID API3 SDK class ENUM_TRANSPORT: the transport through which Readers looks for readers.
package com.zebra.rfid.api3;

public enum ENUM_TRANSPORT {
    SERVICE_SERIAL
}
