// Stand-in for the Zebra RFID API3 SDK class RegionInfo: a region the reader supports.
package com.zebra.rfid.api3;

public class RegionInfo {
    private final String name;

    RegionInfo(String name) {
        this.name = name;
    }

    /**
     * The region code, for example "USA".
     */
    public String getName() {
        return name;
    }
}
