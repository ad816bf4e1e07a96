// Stand-in for the Zebra RFID API3 SDK class ReaderDevice: a reader found by Readers.
package com.zebra.rfid.api3;

public class ReaderDevice {
    private final String name;
    private final RFIDReader rfidReader;

    ReaderDevice(String name, RFIDReader rfidReader) {
        this.name = name;
        this.rfidReader = rfidReader;
    }

    public String getName() {
        return name;
    }

    /**
     * The reader's connection password; the simulated reader has none.
     */
    public String getPassword() {
        return rfidReader == null ? null : rfidReader.getPassword();
    }

    public RFIDReader getRFIDReader() {
        return rfidReader;
    }
}
