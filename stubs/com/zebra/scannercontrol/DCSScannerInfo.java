// Stand-in for the Zebra scanner control SDK's DCSScannerInfo: a scanner the SDK can reach.
package com.zebra.scannercontrol;

public class DCSScannerInfo {
    private final int scannerID;
    private final String scannerName;

    DCSScannerInfo(int scannerID, String scannerName) {
        this.scannerID = scannerID;
        this.scannerName = scannerName;
    }

    public int getScannerID() {
        return scannerID;
    }

    public String getScannerName() {
        return scannerName;
    }
}
