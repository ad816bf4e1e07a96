// Stand-in for the Zebra RFID API3 SDK class TagData: one tag report, with the result of the access
// operation that came with it, if any.
package com.zebra.rfid.api3;

public class TagData {
    private final String tagID;
    private final short peakRSSI;
    private ACCESS_OPERATION_CODE opCode;
    private ACCESS_OPERATION_STATUS opStatus;
    private MEMORY_BANK memoryBank;
    private String memoryBankData;

    TagData(String tagID, short peakRSSI) {
        this.tagID = tagID;
        this.peakRSSI = peakRSSI;
    }

    void setReadResult(MEMORY_BANK memoryBank, String memoryBankData) {
        this.opCode = ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ;
        this.opStatus = ACCESS_OPERATION_STATUS.ACCESS_SUCCESS;
        this.memoryBank = memoryBank;
        this.memoryBankData = memoryBankData;
    }

    public String getTagID() {
        return tagID;
    }

    public short getPeakRSSI() {
        return peakRSSI;
    }

    /**
     * The simulated reader does no locationing, so no report carries location data.
     */
    public boolean isContainsLocationInfo() {
        return false;
    }

    /**
     * Null when no access operation came with the report.
     */
    public ACCESS_OPERATION_CODE getOpCode() {
        return opCode;
    }

    public ACCESS_OPERATION_STATUS getOpStatus() {
        return opStatus;
    }

    public MEMORY_BANK getMemoryBank() {
        return memoryBank;
    }

    public String getMemoryBankData() {
        return memoryBankData;
    }
}
