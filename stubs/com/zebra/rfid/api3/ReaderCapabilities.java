// Stand-in for the Zebra RFID API3 SDK class ReaderCapabilities: what the connected reader supports
// (regions, link profiles), read from the simulated reader on connect.
package com.zebra.rfid.api3;

public class ReaderCapabilities {
    int m_hReaderHandle;
    public final SupportedRegions SupportedRegions = new SupportedRegions();
    public final RFModes RFModes = new RFModes();

    void getReaderCaps() throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkConnected("getReaderCaps");
        SupportedRegions.m_SupportedRegions.clear();
        for (String region : SimulatedReader.get().getSupportedRegions()) {
            SupportedRegions.m_SupportedRegions.add(new RegionInfo(region));
        }

        RFModes.table.entries.clear();
        RFModes.table.entries.addAll(SimulatedReader.get().getRFModes());
    }

    /**
     * The simulated reader has no clock of its own.
     */
    boolean isUTCClockSupported() {
        return false;
    }

    void dispose() {
        SupportedRegions.m_SupportedRegions.clear();
        RFModes.table.entries.clear();
    }
}
