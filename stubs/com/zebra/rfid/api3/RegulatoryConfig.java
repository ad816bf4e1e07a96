// Stand-in for the Zebra RFID API3 SDK class RegulatoryConfig: the reader's region and frequency
// hopping.
package com.zebra.rfid.api3;

public class RegulatoryConfig {
    String region;
    boolean hoppingOn;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setIsHoppingOn(boolean hoppingOn) {
        this.hoppingOn = hoppingOn;
    }
}
