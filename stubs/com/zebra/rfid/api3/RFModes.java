// Stand-in for the Zebra RFID API3 SDK class RFModes: the reader's RF mode (link profile) tables.
// The simulated reader has one table, for its one antenna.
package com.zebra.rfid.api3;

public class RFModes {
    final RFModeTable table = new RFModeTable();

    public RFModeTable getRFModeTableInfo(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("No RF mode table " + index);
        }
        return table;
    }
}
