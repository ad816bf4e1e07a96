// Stand-in for the Zebra RFID API3 SDK class RFModeTableEntry: one link profile (backscatter data
// rate, modulation, PIE and tari range, in ns).
package com.zebra.rfid.api3;

public class RFModeTableEntry {
    private final int bdrValue;
    private final String modulation;
    private final int pieValue;
    private final int minTariValue;
    private final int maxTariValue;
    private final int stepTariValue;

    RFModeTableEntry(int bdrValue, String modulation, int pieValue, int minTariValue, int maxTariValue, int stepTariValue) {
        this.bdrValue = bdrValue;
        this.modulation = modulation;
        this.pieValue = pieValue;
        this.minTariValue = minTariValue;
        this.maxTariValue = maxTariValue;
        this.stepTariValue = stepTariValue;
    }

    public int getBdrValue() {
        return bdrValue;
    }

    /**
     * FM0, or Miller M2, M4, M8.
     */
    public String getModulation() {
        return modulation;
    }

    public int getPieValue() {
        return pieValue;
    }

    public int getMinTariValue() {
        return minTariValue;
    }

    public int getMaxTariValue() {
        return maxTariValue;
    }

    public int getStepTariValue() {
        return stepTariValue;
    }
}
