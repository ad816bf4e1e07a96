// Stand-in for the Zebra RFID API3 SDK class RFModeTable: the link profiles a reader offers.
package com.zebra.rfid.api3;

import java.util.ArrayList;

public class RFModeTable {
    final ArrayList<RFModeTableEntry> entries = new ArrayList<>();

    public int length() {
        return entries.size();
    }

    public RFModeTableEntry getRFModeTableEntryInfo(int index) {
        return entries.get(index);
    }
}
